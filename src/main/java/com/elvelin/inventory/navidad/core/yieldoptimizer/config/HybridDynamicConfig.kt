package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Parameters of hybrid dynamic price discovery (`hDC`). All optional on the wire; the price
 * discovery build fails with a message naming the key when a required one is missing.
 *
 * @property coldModeBehavior how to price before enough fills are seen (`cMB`).
 * @property price the starting price (`p`).
 * @property emaAlpha smoothing factor of the price EMA (`eA`).
 * @property adjustment step applied to the price (`a`).
 * @property explorationFloors floors tried while exploring (`eF`).
 * @property safeFloorPercent safe floor as a share of the price (`sFP`).
 * @property learningRate how fast fill-rate steering moves the price (`lR`).
 * @property priorStrength weight of the fill-rate prior (`pS`).
 * @property fillsToSwitch fills after which exploration ends (`fTS`).
 * @property targetFillRates fill rates the steering aims at (`tFR`).
 * @property outlierZThreshold fills beyond this many standard deviations are ignored (`oZT`).
 */
@JsonClass(generateAdapter = true)
data class HybridDynamicConfig(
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
)
