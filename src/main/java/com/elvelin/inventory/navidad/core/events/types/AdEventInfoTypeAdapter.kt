package com.elvelin.inventory.navidad.core.events.types

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * The type of an ad event, kept as its wire string. No parsed type uses it yet.
 */
internal data class AdEventInfoType(val value: String)

/**
 * Reads and writes [AdEventInfoType] as a plain JSON string.
 */
internal class AdEventInfoTypeAdapter {

    @FromJson
    fun fromJson(value: String): AdEventInfoType = AdEventInfoType(value)

    @ToJson
    fun toJson(value: AdEventInfoType): String = value.value
}
