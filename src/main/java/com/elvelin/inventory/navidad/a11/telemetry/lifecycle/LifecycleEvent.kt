package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.sirius.api.AdInfo

/**
 * A lifecycle telemetry event. [adInfo] and [data] hold only plain JSON values (strings, numbers,
 * booleans, lists and maps of those), so the payload can be written without custom adapters.
 *
 * @property eventId the event name, e.g. "api-ad-load".
 * @property durationMillis how long the step took, when measured.
 * @property adUnit the ad unit id.
 * @property sdkAdapter the adapter that served the ad.
 * @property adAdapterId the ad call id of that adapter.
 * @property failReason why the step failed.
 * @property adInfo the ad's info, see [toEventAdInfo].
 * @property data detailed event data, sent only when the config enables detailed data.
 */
data class LifecycleEvent(
    val eventId: String,
    val durationMillis: Long? = null,
    val adUnit: String? = null,
    val sdkAdapter: String? = null,
    val adAdapterId: String? = null,
    val failReason: String? = null,
    val adInfo: Map<String, Any?>? = null,
    val data: Map<String, Any?>? = null,
)

/**
 * An ad unit API event ("api-ad-load", "api-ad-loaded", …) of [adUnit]. The arguments that are
 * set, beside the ad type, become the event's data.
 */
internal fun apiLifecycleEvent(
    eventType: String,
    adUnit: AdUnits,
    adInfo: AdInfo? = null,
    floorPrice: Double? = null,
    failReason: String? = null,
    loadSuccessful: Boolean? = null,
    selectionId: Long? = null,
    cacherId: String? = null,
): LifecycleEvent = LifecycleEvent(
    eventId = eventType,
    adUnit = adUnit.id,
    sdkAdapter = adInfo?.sdkAdapter,
    adAdapterId = adInfo?.adCallId,
    failReason = failReason,
    adInfo = adInfo?.toEventAdInfo(),
    data = mapOf(
        "adType" to adUnit.type.name,
        "floorPrice" to floorPrice,
        "loadSuccessful" to loadSuccessful,
        "selectionId" to selectionId,
        "cacherId" to cacherId,
    ).filterValues { it != null },
)

/**
 * [AdInfo] as telemetry values: the ad call, adapter and network names, the impression value as a
 * plain string and its precision (valuation method) name.
 */
internal fun AdInfo.toEventAdInfo(): Map<String, Any?> = mapOf(
    "adCallId" to adCallId,
    "sdkAdapter" to sdkAdapter,
    "networkName" to adNetworkName,
    "impressionValue" to adImpressionValue?.value?.toPlainString(),
    "precision" to adImpressionValue?.valuationMethod?.name,
)
