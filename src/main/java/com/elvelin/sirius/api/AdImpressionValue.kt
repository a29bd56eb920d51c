package com.elvelin.sirius.api

import java.math.BigDecimal

/**
 * What one impression earned, and how that value was obtained.
 */
data class AdImpressionValue(
    val value: BigDecimal,
    val valuationMethod: ValuationMethod?,
)

/**
 * How an [AdImpressionValue] was obtained.
 */
enum class ValuationMethod {
    EXACT,
    ESTIMATED,
    PUBLISHER_DEFINED,
    UNKNOWN,
}
