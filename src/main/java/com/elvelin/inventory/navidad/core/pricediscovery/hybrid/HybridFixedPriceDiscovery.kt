package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * The [delegate]'s price, snapped to the nearest network floor (from [floorPricesByNetwork], keyed by
 * ad call id) that lies within [snapPercent] (a fraction) of it; the snapped request goes to that
 * network's call when it is available, else to the delegate's call.
 */
internal class HybridFixedPriceDiscovery(
    private val delegate: PriceDiscovery,
    private val snapPercent: Double,
    private val floorPricesByNetwork: Map<String, BigDecimal>,
) : PriceDiscovery {
    override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>? {
        val picked = delegate.next(context, floorPrice) ?: return null
        return snapToFloor(picked, context, floorPrice, floorPricesByNetwork, snapPercent)
    }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) =
        delegate.update(adCallId, requestedPrice, result)

    override fun clearState() = delegate.clearState()

    override fun makeEventData(): Map<String, Any?> = (delegate.makeEventData() ?: emptyMap()) + ("sP" to snapPercent)
}

/**
 * Moves [picked]'s price to the network floor nearest to it within `price * threshold`, on that network's
 * call when available; unchanged when no floor is that close. Never below [floorPrice].
 */
internal fun snapToFloor(
    picked: Pair<AdCall, BigDecimal>,
    context: PriceDiscoveryContext,
    floorPrice: BigDecimal,
    floorPricesByNetwork: Map<String, BigDecimal>,
    threshold: Double,
): Pair<AdCall, BigDecimal> {
    val (adCall, price) = picked
    val reach = price.multiply(BigDecimal.valueOf(threshold)).abs()
    val nearest = floorPricesByNetwork.entries
        .filter { (it.value - price).abs() <= reach }
        .minByOrNull { (it.value - price).abs() } ?: return picked
    val call = context.availableAdCalls().firstOrNull { it.id == nearest.key } ?: adCall
    YoLog.d("HybridSnap", "snap: ${price.toPlainString()} -> ${nearest.value.toPlainString()} (${call.id})")
    return call to nearest.value.max(floorPrice)
}
