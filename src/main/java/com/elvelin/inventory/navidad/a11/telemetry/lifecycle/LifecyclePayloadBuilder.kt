package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventPayload

/**
 * Turns lifecycle events into backend payloads and their JSON.
 */
internal interface LifecyclePayloadBuilder {

    /** The payload for [event]; its `eventData` is kept only when [detailedDataEnabled]. */
    fun build(event: LifecycleEvent, detailedDataEnabled: Boolean): LifecycleEventPayload

    fun toJson(payload: LifecycleEventPayload): String
}
