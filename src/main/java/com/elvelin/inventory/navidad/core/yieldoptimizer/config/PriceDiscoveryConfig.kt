package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Price-discovery settings of an ad unit (`pDC`). Parsed and written by the checked-in
 * [PriceDiscoveryConfigJsonAdapter] (keys `t`, `aCO`, `sPs`, `dP`, `mWC`, `pBF`, `hDC`, `fHC`,
 * `uHC`), so codegen skips this class. Every parameter has a default; [type] defaults to FIXED so
 * that a config without `pDC` is valid.
 */
@JsonClass(generateAdapter = true, generator = "checked-in")
data class PriceDiscoveryConfig(
    val type: PriceDiscoveryStrategy = PriceDiscoveryStrategy.FIXED,
    val adCallOrder: List<String> = emptyList(),
    val searchPoints: List<Double>? = null,
    val defaultPrice: BigDecimal? = null,
    val maxWaterfallCalls: Int? = null,
    val penaltyBoxForced: Boolean? = null,
    val hybridDynamicConfig: HybridDynamicConfig? = null,
    val fixedHybridConfig: FixedHybridConfig? = null,
    val universalHybridConfig: UniversalHybridConfig? = null,
)
