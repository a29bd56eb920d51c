package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * Chooses which ad call to load next and at which price (CPM), learning from results. Instances may be
 * shared by several cachers, so implementations lock inside.
 */
internal interface PriceDiscovery {
    /** The next call and its request price, never below [floorPrice]; null when nothing should be requested. */
    fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>?

    fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult)

    /** Forgets learned state, persisted state included. */
    fun clearState()

    /** The state that chose the price, for request telemetry. */
    fun makeEventData(): Map<String, Any?>?
}

internal fun BigDecimal?.toLogString(): String = this?.toPlainString() ?: "null"

internal fun List<BigDecimal>.toLogString(): String = joinToString(prefix = "[", postfix = "]") { it.toPlainString() }
