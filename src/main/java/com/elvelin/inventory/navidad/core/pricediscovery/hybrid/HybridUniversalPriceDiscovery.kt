/*
 * Wraps another price discovery and reshapes its price using network floors keyed by ad call id.
 * Each next asks the delegate first. If a no-fill search is running, it replaces that pick with
 * the next lower floor; otherwise it snaps the pick with snapToFloor. update arms the search on a
 * no-fill, ends it on a fill, and always forwards the result to the delegate. clearState resets
 * both layers. The search fields are guarded by lock, while the delegate is called outside it and
 * does its own locking.
 */
package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * Like [HybridFixedPriceDiscovery] with [snapThreshold]; in addition, after a no-fill at price P the
 * next [fixedSearchDepthOnNoFill] requests step down the network floors below P, one floor each, as
 * long as the floor stays within [snapThresholdWide] (a fraction) of P. A fill ends the search.
 */
internal class HybridUniversalPriceDiscovery(
    private val delegate: PriceDiscovery,
    private val snapThreshold: Double,
    private val snapThresholdWide: Double,
    private val fixedSearchDepthOnNoFill: Int,
    private val floorPricesByNetwork: Map<String, BigDecimal>,
) : PriceDiscovery {
    private val lock = Any()
    private var searchLeft = 0
    private var searchCeil: BigDecimal? = null
    /**
     * Lowest floor a search step may use, P * (1 - snapThresholdWide); it is reassigned every time
     * a search starts.
     */
    private var searchLimit: BigDecimal = BigDecimal.ZERO

    override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>? {
        // The delegate runs even when a search step replaces its pick, so its own per-request
        // state still advances.
        val picked = delegate.next(context, floorPrice) ?: return null
        synchronized(lock) {
            val ceil = searchCeil
            if (searchLeft > 0 && ceil != null) {
                // Highest floor strictly under the last step and not below the limit. Example: a
                // no-fill at 1.00 with snapThresholdWide 0.3 gives limit 0.70; floors 0.90, 0.80
                // and 0.60 yield 0.90, then 0.80, then no step.
                val step = floorPricesByNetwork.entries
                    .filter { it.value < ceil && it.value >= searchLimit }
                    .maxByOrNull { it.value }
                if (step != null) {
                    searchLeft--
                    searchCeil = step.value
                    val call = context.availableAdCalls().firstOrNull { it.id == step.key } ?: picked.first
                    YoLog.d(TAG, "next: search step to ${step.value.toPlainString()} (${call.id}), left=$searchLeft")
                    return call to step.value.max(floorPrice)
                }
                // No floor is left in range, so the search ends and this request falls back to
                // snapping.
                searchLeft = 0
            }
        }
        return snapToFloor(picked, context, floorPrice, floorPricesByNetwork, snapThreshold)
    }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) {
        synchronized(lock) {
            when (result) {
                is AdCallResult.Fill -> searchLeft = 0
                // A no-fill during a search does not restart it, so the walk keeps going down from
                // its current ceiling.
                AdCallResult.NoFill -> if (searchLeft == 0 && fixedSearchDepthOnNoFill > 0) {
                    searchLeft = fixedSearchDepthOnNoFill
                    searchCeil = requestedPrice
                    searchLimit = requestedPrice.multiply(BigDecimal.valueOf(1 - snapThresholdWide))
                }
            }
        }
        // The delegate learns from the price actually requested (snapped or stepped), not the one
        // it proposed.
        delegate.update(adCallId, requestedPrice, result)
    }

    override fun clearState() {
        synchronized(lock) {
            searchLeft = 0
            searchCeil = null
        }
        delegate.clearState()
    }

    override fun makeEventData(): Map<String, Any?> = (delegate.makeEventData() ?: emptyMap()) +
        mapOf("sP" to snapThreshold, "sPW" to snapThresholdWide, "sL" to synchronized(lock) { searchLeft })

    private companion object {
        const val TAG = "HybridUniversalPriceDiscovery"
    }
}
