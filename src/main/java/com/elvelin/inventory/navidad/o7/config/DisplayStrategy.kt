package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Display strategy of an ad unit (`dS`).
 *
 * @property priorityNetworks networks whose cached ads are preferred, in this order, over price
 * (`pNs`); empty means the highest price wins.
 */
@JsonClass(generateAdapter = true)
data class DisplayStrategy(
    @Json(name = "pNs") val priorityNetworks: List<String> = emptyList(),
)
