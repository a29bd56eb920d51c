package com.elvelin.inventory.navidad.core.events.types

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * The source of an ad event's revenue, kept as its wire string. No parsed type uses it yet.
 */
internal data class AdEventInfoRevenueSource(val value: String)

/**
 * Reads and writes [AdEventInfoRevenueSource] as a plain JSON string.
 */
internal class AdEventInfoRevenueSourceAdapter {

    @FromJson
    fun fromJson(value: String): AdEventInfoRevenueSource = AdEventInfoRevenueSource(value)

    @ToJson
    fun toJson(value: AdEventInfoRevenueSource): String = value.value
}
