/*
 * Wraps another PriceDiscovery and adds a price ceiling to AdMob ad calls, based on the call's WF
 * price points. update and clearState only log and pass through to the inner instance. next takes
 * the inner call and price, clears any output extra, then sets a ceil from where the price falls
 * among the points and from maxWFCalls.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

internal class AdMobDynamicPriceDiscovery(
    private val innerPD: PriceDiscovery,
    private val maxWFCalls: Int
) : PriceDiscovery {

    init {
        logInternal("init: maxWFCalls=${maxWFCalls}")
    }

    override fun update(
        adCallId: String,
        requestedPrice: BigDecimal,
        result: AdCallResult
    ) {
        logInternal(
            "update: adCallID=$adCallId, " +
                "requestedPrice=${requestedPrice.toLogString()}, " +
                "result=$result"
        )
        innerPD.update(adCallId, requestedPrice, result)
    }

    override fun clearState() {
        logInternal("clearState")
        innerPD.clearState()
    }

    /**
     * The inner data, or an empty map when it is null, plus mWC. On a key clash the right-hand map
     * wins, so mWC always holds maxWFCalls.
     */
    override fun makeEventData(): Map<String, Any?> =
        (innerPD.makeEventData() ?: emptyMap()) +
            mapOf("mWC" to maxWFCalls)

    override fun next(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal
    ): Pair<AdCall, BigDecimal>? {
        logInternal("next: for floorPrice=${floorPrice.toLogString()}")
        val (adCall, price) = innerPD.next(context, floorPrice) ?: run {
            logInternal("next: inner PD returned null, returning null")
            return null
        }
        logInternal(
            "next: inner PD returned adCallID=${adCall.id}, " +
                "price=${price.toLogString()}"
        )
        // Clearing outputExt first means each path below returns either no extra or the ceil
        // computed here, never one set by the inner instance.
        val adCallWithoutExtras = adCall.copy(outputExt = null)

        return (adCallWithoutExtras.inputExt as? AdCallInputExt.AdMob)
            ?.wfPricePoints
            ?.takeIf { wfPricePoints -> wfPricePoints.isNotEmpty() }
            ?.let { wfPricePoints ->
                logInternal("next: WF price points=${wfPricePoints.toLogString()}")
                // Looks for the first point strictly above the price. A price at or above every
                // point yields -1, and the call is returned straight from next with no ceil.
                val priceIndex = wfPricePoints.indexOfFirst { wfPricePoint ->
                    wfPricePoint > price
                }
                when {
                    priceIndex < 0 -> {
                        logInternal(
                            "next: price=" + price.toLogString() +
                                " exceeds all WF price points, no ceil set, " +
                                "returning adCallID=${adCallWithoutExtras.id}, " +
                                "price=${price.toLogString()}"
                        )
                        return adCallWithoutExtras to price
                    }
                    else -> {
                        // Example with points [1, 2, 3, 4, 5] and maxWFCalls 2: price 1.5 gives
                        // priceIndex 1, ceilIndex 2 and ceil (3 + 4) / 2 = 3.5; price 3.5 gives
                        // ceilIndex 4, which is lastIndex, so ceil = 5 × 1.2 = 6.0.
                        val ceilIndex = priceIndex + (maxWFCalls - 1)
                        // Dividing a BigDecimal by two always ends in a finite decimal, so divide
                        // needs no scale or rounding here.
                        val ceil = when {
                            ceilIndex >= wfPricePoints.lastIndex ->
                                wfPricePoints.last().multiply(CEIL_END_MULTIPLIER)
                            else -> (wfPricePoints[ceilIndex] + wfPricePoints[ceilIndex + 1])
                                .divide(TWO)
                        }
                        logInternal(
                            "next: returning adCallID=${adCallWithoutExtras.id}, " +
                                "price=${price.toLogString()}, " +
                                "ceil=${ceil.toLogString()} " +
                                "(ceilIndex=$ceilIndex)"
                        )
                        adCallWithoutExtras
                            .copy(outputExt = AdCallOutputExt.AdMob(ceil))
                            .to(price)
                    }
                }
            }
            ?: run {
                logInternal(
                    "next: no AdMob input ext, returning adCallID=${adCallWithoutExtras.id}, " +
                        "price=${price.toLogString()}"
                )
                adCallWithoutExtras to price
            }
    }

    private fun logInternal(log: String) {
        YoLog.d("AdMobDynamicPriceDiscovery", log)
    }

    private companion object {
        val TWO = BigDecimal.valueOf(2)
        val CEIL_END_MULTIPLIER = BigDecimal("1.2")
    }
}
