package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.JsonClass

/**
 * One lifecycle telemetry event as posted to the backend. Plain JSON types only, so a bare Moshi
 * with generated adapters writes it. [eventData] is null unless detailed data is enabled.
 */
@JsonClass(generateAdapter = true)
internal data class LifecycleEventPayload(
    val eventName: String,
    val sequenceNumber: Long,
    val durationMs: Long?,
    val adUnit: String?,
    val adAdapter: String?,
    val adapterId: String?,
    val failReason: String?,
    val adInfo: Map<String, Any?>?,
    val eventData: Map<String, Any?>?,
    val appKey: String?,
    val a11SdkVersion: String?,
    val appId: String?,
    val appVersion: String?,
    val a11InstanceId: String,
    val a11Variant: String?,
    val userCountryCode: String?,
    val pps: String?,
)
