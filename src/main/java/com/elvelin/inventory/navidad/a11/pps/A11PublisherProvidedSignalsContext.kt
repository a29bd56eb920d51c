package com.elvelin.inventory.navidad.a11.pps

import kotlinx.coroutines.flow.StateFlow

/**
 * Publisher provided signals. Null clears a value.
 */
interface A11PublisherProvidedSignalsContext {
    fun setUserId(userId: String?)
    fun setInstalledApps(installedApps: List<String>?)
    fun setPaidUser(isPaidUser: Boolean?)

    /** The current user id; telemetry payloads carry its value as `pps`. */
    fun getUserId(): StateFlow<String?>
}
