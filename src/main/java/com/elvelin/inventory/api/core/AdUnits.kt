package com.elvelin.inventory.api.core

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Identifies an ad unit: the publisher's ad unit [id] and its ad [type].
 */
@JsonClass(generateAdapter = true)
data class AdUnits(
    @Json(name = "id") val id: String,
    @Json(name = "t") val type: AdTypes,
)
