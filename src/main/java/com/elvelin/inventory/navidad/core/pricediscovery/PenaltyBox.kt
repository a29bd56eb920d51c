package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * Tracks fills that say nothing about the requested price: a fill priced well under the request
 * (the network ignored the floor). Such a fill puts the box in force for the next
 * [PENALTY_RECORDS] results; while active, callers count only informative fills. [forced] keeps it
 * active always. Not thread-safe: callers lock.
 */
internal class PenaltyBox(private val forced: Boolean) {
    private var remaining = 0

    fun record(requestedPrice: BigDecimal, result: AdCallResult) {
        if (result is AdCallResult.Fill && !isInformative(requestedPrice, result.price)) {
            remaining = PENALTY_RECORDS
        } else if (remaining > 0) {
            remaining--
        }
    }

    fun isActive(): Boolean = forced || remaining > 0

    companion object {
        /** Results the box stays active after a non-informative fill. */
        const val PENALTY_RECORDS = 5

        /** A fill under this share of the requested price is not informative. */
        private val INFORMATIVE_RATIO = BigDecimal("0.8")

        /**
         * True unless [fillPrice] is below [INFORMATIVE_RATIO] of a positive [requestedPrice]. A fill
         * without a price confirms the request, so it counts as informative.
         */
        fun isInformative(requestedPrice: BigDecimal, fillPrice: BigDecimal?): Boolean =
            fillPrice == null || requestedPrice.signum() <= 0 ||
                fillPrice >= requestedPrice.multiply(INFORMATIVE_RATIO)
    }
}
