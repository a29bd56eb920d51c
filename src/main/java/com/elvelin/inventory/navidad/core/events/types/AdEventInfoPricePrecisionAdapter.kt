package com.elvelin.inventory.navidad.core.events.types

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * The precision of an ad event's price, kept as its wire string. No parsed type uses it yet.
 */
internal data class AdEventInfoPricePrecision(val value: String)

/**
 * Reads and writes [AdEventInfoPricePrecision] as a plain JSON string.
 */
internal class AdEventInfoPricePrecisionAdapter {

    @FromJson
    fun fromJson(value: String): AdEventInfoPricePrecision = AdEventInfoPricePrecision(value)

    @ToJson
    fun toJson(value: AdEventInfoPricePrecision): String = value.value
}
