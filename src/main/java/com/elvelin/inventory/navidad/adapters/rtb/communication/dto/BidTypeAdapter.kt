package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * The type of an RTB bid, kept as its wire string. No parsed type uses it yet.
 */
internal data class BidType(val value: String)

/**
 * Reads and writes [BidType] as a plain JSON string.
 */
internal class BidTypeAdapter {

    @FromJson
    fun fromJson(value: String): BidType = BidType(value)

    @ToJson
    fun toJson(value: BidType): String = value.value
}
