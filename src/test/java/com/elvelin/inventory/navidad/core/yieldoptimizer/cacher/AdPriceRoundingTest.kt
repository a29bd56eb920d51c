/*
 * Checks AdPriceRounding.resolveRequestPrice. It turns a raw price into the requested price and
 * the floor handed to the loader, depending on the floor and an optional threshold.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.AdPriceRounding.RequestPrice
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test

class AdPriceRoundingTest {
    private fun bd(v: String) = BigDecimal(v)
    /**
     * Returns the requested price for a zero floor and no threshold, which is the no-floor case.
     */
    private fun point(v: String) = AdPriceRounding.resolveRequestPrice(bd(v), BigDecimal.ZERO, null).requestedPrice.toPlainString()

    @Test
    fun positiveFloorRoundsToTheCent() {
        // 7.305 rounds up to 7.31, which is used both as the request and as the loader floor.
        assertEquals(RequestPrice(bd("7.31"), bd("7.31")), AdPriceRounding.resolveRequestPrice(bd("7.305"), bd("1"), null))
    }

    @Test
    fun noFloorRoundsToThePricePointOfTheBand() {
        assertEquals(
            listOf("0.40", "1.00", "1.20", "7.50", "12.00", "25.00", "50.00", "60.00"),
            listOf("0.42", "0.99", "1.24", "7.30", "12.4", "27", "54", "56").map(::point),
        )
    }

    @Test
    fun priceBelowThresholdPassesNoFloorToTheLoader() {
        // The threshold is inclusive: 0.5 passes as 0.50, while a price just below it leaves the
        // loader with no floor.
        assertEquals(RequestPrice(bd("0.49"), null), AdPriceRounding.resolveRequestPrice(bd("0.49"), bd("0.1"), bd("0.5")))
        assertEquals(RequestPrice(bd("0.50"), bd("0.50")), AdPriceRounding.resolveRequestPrice(bd("0.5"), bd("0.1"), bd("0.5")))
    }
}
