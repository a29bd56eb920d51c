package com.elvelin.inventory.navidad.core.common

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Formats revenue and score values. Each function has a plain form, `parseX(value)`, and an
 * extension form, `value.parseX()`, that can be imported.
 */
internal object DoubleFormatting {
    private const val DEFAULT_SCALE = 2
    private const val HIGH_PRECISION_SCALE = 10

    /**
     * For logs: [value] rounded half-up to two decimals, e.g. 1.605 gives "1.61".
     */
    fun parseToDefaultScale(value: Double): String =
        BigDecimal.valueOf(value).setScale(DEFAULT_SCALE, RoundingMode.HALF_UP).toPlainString()

    /**
     * [value] as plain decimal text without exponent, e.g. 0.002 gives "0.002".
     */
    fun parseRevenueString(value: Double): String = BigDecimal.valueOf(value).toPlainString()

    /**
     * [value] as a BigDecimal with ten decimals, rounded half-up.
     */
    fun parseToHighPrecision(value: Double): BigDecimal =
        BigDecimal.valueOf(value).setScale(HIGH_PRECISION_SCALE, RoundingMode.HALF_UP)

    @JvmName("parseToDefaultScaleOf")
    fun Double.parseToDefaultScale(): String = parseToDefaultScale(this)

    @JvmName("parseRevenueStringOf")
    fun Double.parseRevenueString(): String = parseRevenueString(this)

    @JvmName("parseToHighPrecisionOf")
    fun Double.parseToHighPrecision(): BigDecimal = parseToHighPrecision(this)
}
