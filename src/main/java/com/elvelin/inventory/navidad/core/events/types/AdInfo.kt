package com.elvelin.inventory.navidad.core.events.types

import com.elvelin.inventory.api.core.AdUnits

/**
 * Event-side description of one loaded ad (not the publisher-facing sirius AdInfo).
 *
 * @property adUnitId the adapter's ad provider id.
 * @property adPrice the impression value as a plain string, empty when unknown.
 */
data class AdInfo(
    val priceKey: AdUnits,
    val adUnitId: String,
    val selectionId: Long,
    val adPrice: String,
    val precisionMultiplier: Long,
    val eventData: AdInfoEventData,
)

/** Identifiers of the request that produced an [AdInfo]. */
data class AdInfoEventData(
    val autoSyncId: String,
    val requestIds: String,
    val type: Type,
) {
    enum class Type { IMPRESSION_EVENT }
}
