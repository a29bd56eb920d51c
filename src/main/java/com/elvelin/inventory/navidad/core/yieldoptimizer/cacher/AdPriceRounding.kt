package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rounds prices before they are handed to an ad loader.
 */
object AdPriceRounding {
    private const val CENT_SCALE = 2

    // Exclusive upper bound of each price band paired with the step used to round prices in it.
    private val LADDER = listOf(
        BigDecimal("1") to BigDecimal("0.05"),
        BigDecimal("5") to BigDecimal("0.10"),
        BigDecimal("10") to BigDecimal("0.50"),
        BigDecimal("20") to BigDecimal("1"),
        BigDecimal("50") to BigDecimal("5"),
    )

    // Step for prices at or above the last band of LADDER.
    private val STEP_ABOVE_LADDER = BigDecimal("10")

    /**
     * Rounds [price] with [roundForFloor]. The rounded value is also used as
     * [RequestPrice.floorForLoader], unless [price] is below [threshold], in
     * which case no floor is passed on.
     */
    fun resolveRequestPrice(
        price: BigDecimal,
        floorPrice: BigDecimal,
        threshold: BigDecimal?,
    ): RequestPrice {
        // Mode depends on floorPrice's sign. Example: price 7.30 gives 7.30 with a positive floor,
        // or 7.50 at price points.
        val base = roundForFloor(price, floorPrice)
        // Compares the unrounded price, so a price just below the threshold loses its floor even
        // if rounding lifts it past. A null threshold never drops the floor.
        val belowThreshold = threshold != null && price < threshold
        return RequestPrice(base, if (belowThreshold) null else base)
    }

    /** Rounds to the cent when [floorPrice] is positive, otherwise to the nearest price point. */
    fun roundForFloor(price: BigDecimal, floorPrice: BigDecimal): BigDecimal =
        if (floorPrice.signum() > 0) roundToCent(price) else roundToPricePoint(price)

    /** Rounds [price] to the nearest cent (HALF_UP). */
    fun roundToCent(price: BigDecimal): BigDecimal =
        price.setScale(CENT_SCALE, RoundingMode.HALF_UP)

    /** Rounds [price] (HALF_UP) to a multiple of the step of its band in [LADDER], at cent scale. */
    fun roundToPricePoint(price: BigDecimal): BigDecimal {
        val step = stepFor(price)
        // Example: 7.30 is in the band below 10 (step 0.50). 7.30 / 0.50 = 14.6, which rounds to
        // 15, and 15 × 0.50 = 7.50. Rounding can cross a band edge: 0.99 gives 1.00.
        val rounded = price.divide(step, 0, RoundingMode.HALF_UP).multiply(step)
        // Only normalises scale (step "5" yields 15, shown as 15.00). Steps have at most two
        // decimals, so nothing is rounded here.
        return rounded.setScale(CENT_SCALE, RoundingMode.HALF_UP)
    }

    /**
     * Bands are checked in ascending order with exclusive bounds, so 1 uses 0.10 and 50 or more
     * uses 10. Negative prices fall in the first band.
     */
    private fun stepFor(price: BigDecimal): BigDecimal =
        LADDER.firstOrNull { price < it.first }?.second ?: STEP_ABOVE_LADDER

    /**
     * @param requestedPrice the rounded price to request.
     * @param floorForLoader floor to pass to the loader; `null` when no floor is set.
     */
    data class RequestPrice(
        val requestedPrice: BigDecimal,
        val floorForLoader: BigDecimal?,
    )
}
