package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Hybrid price discovery over fixed and dynamic networks (`uHC`): the [HybridDynamicConfig] keys
 * plus [snapPercent] (`sP`), the wider [snapPercentWide] (`sPW`) and [fixedSearchDepthOnNoFill]
 * (`fSDONF`), the number of fixed floors searched after a no-fill.
 */
@JsonClass(generateAdapter = true)
data class UniversalHybridConfig(
    @Json(name = "cMB") val coldModeBehavior: String? = null,
    @Json(name = "p") val price: Double? = null,
    @Json(name = "eA") val emaAlpha: Double? = null,
    @Json(name = "a") val adjustment: Double? = null,
    @Json(name = "eF") val explorationFloors: List<Double>? = null,
    @Json(name = "sFP") val safeFloorPercent: Double? = null,
    @Json(name = "lR") val learningRate: Double? = null,
    @Json(name = "pS") val priorStrength: Double? = null,
    @Json(name = "fTS") val fillsToSwitch: Int? = null,
    @Json(name = "tFR") val targetFillRates: List<Double>? = null,
    @Json(name = "oZT") val outlierZThreshold: Double? = null,
    @Json(name = "sP") val snapPercent: Double? = null,
    @Json(name = "sPW") val snapPercentWide: Double? = null,
    @Json(name = "fSDONF") val fixedSearchDepthOnNoFill: Int? = null,
) {
    /** The hybrid dynamic part of this config. */
    fun toHybridDynamicConfig(): HybridDynamicConfig = HybridDynamicConfig(
        coldModeBehavior = coldModeBehavior,
        price = price,
        emaAlpha = emaAlpha,
        adjustment = adjustment,
        explorationFloors = explorationFloors,
        safeFloorPercent = safeFloorPercent,
        learningRate = learningRate,
        priorStrength = priorStrength,
        fillsToSwitch = fillsToSwitch,
        targetFillRates = targetFillRates,
        outlierZThreshold = outlierZThreshold,
    )
}
