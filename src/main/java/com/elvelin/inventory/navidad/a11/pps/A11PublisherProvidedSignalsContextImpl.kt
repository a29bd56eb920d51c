/*
 * Keeps the publisher provided signals in memory: the user id in a state flow that telemetry
 * reads, and the installed apps and paid flag in volatile fields that this class only stores.
 */
package com.elvelin.inventory.navidad.a11.pps

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory signals; all null until set. Only the user id is read (by telemetry).
 */
internal class A11PublisherProvidedSignalsContextImpl : A11PublisherProvidedSignalsContext {

    /**
     * Setting the same id again emits nothing, since a state flow skips equal values.
     */
    private val userId = MutableStateFlow<String?>(null)

    @Volatile
    private var installedApps: List<String>? = null

    @Volatile
    private var paidUser: Boolean? = null

    override fun setUserId(userId: String?) {
        this.userId.value = userId
    }

    override fun setInstalledApps(installedApps: List<String>?) {
        this.installedApps = installedApps
    }

    override fun setPaidUser(isPaidUser: Boolean?) {
        paidUser = isPaidUser
    }

    /**
     * A read-only view, so callers can change the id only through setUserId.
     */
    override fun getUserId(): StateFlow<String?> = userId.asStateFlow()
}
