package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One ad unit of the config (an element of `aUs`).
 *
 * @property adUnit the ad unit's id and type (`aU`).
 * @property displayStrategy how cached ads are picked for display (`dS`).
 * @property yieldOptimizerConfig ad calls, cacher and price discovery of the unit (`yOC`).
 * @property autoLoad whether a consumed ad makes the unit load the next one (`aL`).
 */
@JsonClass(generateAdapter = true)
data class AdUnit(
    @Json(name = "aU") val adUnit: AdUnits,
    @Json(name = "dS") val displayStrategy: DisplayStrategy = DisplayStrategy(),
    @Json(name = "yOC") val yieldOptimizerConfig: YieldOptimizerConfig = YieldOptimizerConfig(),
    @Json(name = "aL") val autoLoad: Boolean = false,
)
