package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * A waterfall: walks [adCallOrder] (every available call, in configuration order, when it is empty)
 * and requests each call at its own floor price from [floorPriceByNetwork] (keyed by ad call id),
 * never below the request floor. A no-fill moves on to the next call in the order; a fill restarts
 * the walk from the top. Calls that are busy or asleep are skipped.
 */
internal class GenericFixedPriceDiscovery(
    private val adCallOrder: List<String>,
    private val floorPriceByNetwork: Map<String, BigDecimal>,
) : PriceDiscovery {
    private val lock = Any()
    private var cursor = 0

    override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>? =
        synchronized(lock) {
            val available = context.availableAdCalls()
            val order = adCallOrder.ifEmpty { available.map { it.id } }
            if (order.isEmpty()) return null
            for (step in order.indices) {
                val index = (cursor + step) % order.size
                val adCall = available.firstOrNull { it.id == order[index] } ?: continue
                cursor = (index + 1) % order.size
                val price = (floorPriceByNetwork[adCall.id] ?: floorPrice).max(floorPrice)
                YoLog.d(TAG, "next: adCallID=${adCall.id}, price=${price.toLogString()}, cursor=$cursor")
                return adCall to price
            }
            YoLog.d(TAG, "next: no available ad call in order")
            null
        }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) {
        synchronized(lock) {
            if (result is AdCallResult.Fill) cursor = 0
        }
        YoLog.d(TAG, "update: adCallID=$adCallId, requestedPrice=${requestedPrice.toLogString()}, result=$result")
    }

    override fun clearState() {
        synchronized(lock) { cursor = 0 }
    }

    override fun makeEventData(): Map<String, Any?> = synchronized(lock) {
        mapOf("t" to "fixed", "i" to cursor)
    }

    private companion object {
        const val TAG = "GenericFixedPriceDiscovery"
    }
}
