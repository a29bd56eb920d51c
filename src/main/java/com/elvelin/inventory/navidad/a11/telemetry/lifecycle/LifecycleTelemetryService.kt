package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

/**
 * Lifecycle telemetry: events of the SDK, its ad units and adapters.
 */
interface LifecycleTelemetryService {

    /**
     * Sends [event] to the backend when the current config enables telemetry; otherwise drops it.
     * Never blocks and never throws: the post runs in the background and failures are only logged.
     */
    fun emit(event: LifecycleEvent)

    /** Emits `sdk-init`; called once when init completes. */
    fun onSdkInit()
}
