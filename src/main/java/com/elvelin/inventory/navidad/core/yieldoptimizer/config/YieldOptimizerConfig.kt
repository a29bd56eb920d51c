/*
 * Holds the top-level yield optimizer settings; every parameter has a default, so JSON missing any
 * key still decodes.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YieldOptimizerConfig(
        @Json(name = "aACs")
        val adAdapterConfigs: List<AdCallConfig> = listOf(),
        @Json(name = "cC") val cacherConfig: CacherConfig = CacherConfig(),
        @Json(name = "pDC") val priceDiscoveryConfig: PriceDiscoveryConfig = PriceDiscoveryConfig(),
)
