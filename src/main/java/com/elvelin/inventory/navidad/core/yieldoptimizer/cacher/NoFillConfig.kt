package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import java.math.BigDecimal

/**
 * When an ad call sleeps (until the next load): after [epsilon] consecutive no-fills at a price at or
 * below [starEpsilon], or after [starGeneric] consecutive no-fills at any price.
 */
data class NoFillConfig(
    val epsilon: Int = 3,
    val starEpsilon: BigDecimal = DEFAULT_EPSILON,
    val starGeneric: Int = 10,
) {
    companion object {
        /** CPM at or below which a no-fill counts toward [epsilon]. */
        val DEFAULT_EPSILON: BigDecimal = BigDecimal("0.01")
    }
}
