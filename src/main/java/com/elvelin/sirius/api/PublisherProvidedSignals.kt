package com.elvelin.sirius.api

/**
 * Signals the publisher knows about the user. Null clears a value.
 */
interface PublisherProvidedSignals {
    fun setPaidUser(isPaidUser: Boolean?)
    fun setInstalledApps(installedApps: List<String>?)
    fun setUserId(userId: String?)
}
