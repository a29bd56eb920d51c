package com.elvelin.inventory.navidad.core.adapters.dispatcher

import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleEvent
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.toEventAdInfo
import com.elvelin.inventory.navidad.core.adapters.AdAdapter

/**
 * Builds the telemetry event [eventId] about [adapter]: its ad unit, adapter, ad call and what its
 * ad info holds so far. [isLoadRefill] marks events of a cacher refill.
 */
internal fun adapterLifecycleEvent(
    eventId: String,
    adapter: AdAdapter,
    reason: String?,
    isLoadRefill: Boolean,
): LifecycleEvent {
    val adInfo = adapter.adInfo
    return LifecycleEvent(
        eventId = eventId,
        adUnit = adapter.requestContext?.adUnit?.id,
        sdkAdapter = adInfo.sdkAdapter,
        adAdapterId = adapter.adProviderId,
        failReason = reason,
        adInfo = adInfo.toEventAdInfo(),
        data = mapOf("isLoadRefill" to isLoadRefill),
    )
}
