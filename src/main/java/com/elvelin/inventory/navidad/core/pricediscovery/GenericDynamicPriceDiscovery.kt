/*
 * Picks a price for ad calls by multiplying a base price by points from searchPoints. The base is
 * the last known fill price, or defaultPrice when there is none. Cold calls use the first point;
 * other calls walk an index from the last point down to the first and then wrap around. update
 * moves the base to a fill's price when the fill counts, stores it per ad unit in stateStore and
 * restarts the walk. All public methods hold one lock.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

internal class GenericDynamicPriceDiscovery(
    searchPoints: List<Double>,
    private val defaultPrice: BigDecimal,
    private val adUnitId: String,
    private val stateStore: PriceDiscoveryStateStore,
    penaltyBoxForced: Boolean = false
) : PriceDiscovery {

    private val searchPoints: List<BigDecimal>
    private val lastKnownPriceKey: String
    /**
     * Loaded from stateStore at construction, so it carries over from earlier instances for the
     * same ad unit. It stays null until a fill is stored.
     */
    private var lastKnownPrice: BigDecimal?
    private var index: Int
    private val penaltyBox: PenaltyBox
    /**
     * Guards lastKnownPrice, index and the penalty box, and the private helpers run only while it
     * is held.
     */
    private val lock = Any()

    init {
        // Throws IllegalArgumentException for an empty list, because index and the multiplier
        // lookup need at least one point.
        require(searchPoints.isNotEmpty()) { "searchPoints must not be empty" }
        this.searchPoints = searchPoints.map { BigDecimal.valueOf(it) }
        this.lastKnownPriceKey =
            PriceDiscoveryStateStore.dynamicLastKnownPriceKey(this.adUnitId)
        this.lastKnownPrice = stateStore.getBigDecimal(this.lastKnownPriceKey)
        this.index = this.searchPoints.lastIndex
        this.penaltyBox = PenaltyBox(penaltyBoxForced)
        logInternal(
            "init search: searchPoints=${this.searchPoints.toLogString()}, " +
                "defaultPrice=${this.defaultPrice.toLogString()}, adUnitId=${this.adUnitId}, " +
                "persistedLastKnownPrice=${this.lastKnownPrice.toLogString()}"
        )
    }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) {
        synchronized(lock) {
            logInternal(
                "update: adCallID=$adCallId, " +
                    "requestedPrice=${requestedPrice.toLogString()}, " +
                    "result=$result"
            )
            // Every result is recorded, fill or not, before isActive() is read below.
            penaltyBox.record(requestedPrice, result)
            // A fill counts if it is informative or the penalty box is inactive
            val effectiveFilled: Boolean
            val price = when (result) {
                is AdCallResult.Fill -> {
                    // A fill moves the base only when PenaltyBox.isInformative accepts the
                    // requested and filled prices, or when the penalty box is inactive; a no-fill
                    // never moves it.
                    effectiveFilled = PenaltyBox.isInformative(requestedPrice, result.price) ||
                        !penaltyBox.isActive()
                    result.price
                }
                AdCallResult.NoFill -> {
                    effectiveFilled = false
                    null
                }
            }
            logInternal(
                "update: adCallID=$adCallId, " +
                    "penaltyBoxActive=${penaltyBox.isActive()}, " +
                    "effectiveFilled=$effectiveFilled"
            )
            when (effectiveFilled) {
                false -> Unit
                true -> {
                    // A non-null fill price is used as it stands. Without one, the base rises to
                    // the requested price only if that is above the current base (zero when
                    // unset); otherwise update returns without changes.
                    val priceForUpdate = when {
                        price != null -> price
                        requestedPrice > (lastKnownPrice ?: BigDecimal.ZERO) -> requestedPrice
                        else -> return
                    }
                    lastKnownPrice = priceForUpdate
                    stateStore.putBigDecimal(lastKnownPriceKey, priceForUpdate)
                    // The next normal request starts again from the last point, applied to the new
                    // base.
                    resetIndex()
                    logInternal(
                        "update fill: newLastKnownPrice=${priceForUpdate.toLogString()}, " +
                            "newIndex=$index"
                    )
                }
            }
        }
    }

    override fun clearState() {
        synchronized(lock) {
            lastKnownPrice = null
            resetIndex()
            stateStore.remove(lastKnownPriceKey)
            logInternal("clearState: lastKnownPrice cleared, index reset")
        }
    }

    override fun makeEventData(): Map<String, Any?> =
        synchronized(lock) {
            mapOf(
                "t" to "search",
                "sP" to searchPoints,
                "dP" to defaultPrice,
                "lKP" to lastKnownPrice,
                "i" to index
            )
        }

    override fun next(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal
    ): Pair<AdCall, BigDecimal>? = synchronized(lock) {
        when {
            // With no active calls the first point is used and index is left unchanged.
            context.anyActiveCalls() -> nextNormal(context, floorPrice)
            else -> nextCold(context, floorPrice)
        }
    }

    private fun nextCold(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal
    ): Pair<AdCall, BigDecimal>? {
        logInternal("next cold")
        return nextInternal(context, floorPrice, nextIndex = 0)
    }

    private fun nextNormal(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal
    ): Pair<AdCall, BigDecimal>? {
        logInternal("next normal")
        // Uses the current point, then steps index down, wrapping from 0 to the last point.
        // Example with three points and index 2: requests use points 2, 1, 0, then 2 again.
        val prevIndex = index
        when (prevIndex) {
            0 -> resetIndex()
            else -> index--
        }
        logInternal("advance index: prev=$prevIndex, newIndex=$index")
        return nextInternal(context, floorPrice, nextIndex = prevIndex)
            ?: run {
                // The index is put back when no call is returned, so the skipped point is tried on
                // the next attempt.
                index = prevIndex
                logInternal("reverting index back to $index (no call available)")
                null
            }
    }

    private fun nextInternal(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
        nextIndex: Int
    ): Pair<AdCall, BigDecimal>? {
        logInternal(
            "next internal: nextIndex=$nextIndex, " +
                "floorPrice=${floorPrice.toLogString()}, context=$context"
        )
        // Example: no last known price, defaultPrice 2.0, point 1.5 and floorPrice 3.5 give
        // max(3.0, 3.5) = 3.5; a highest cached price of 4 then raises it to 4.
        var requestedPrice = (lastKnownPrice ?: defaultPrice)
            .multiply(searchPoints[nextIndex])
            .max(floorPrice)
        logInternal("next internal: requestedPrice=${requestedPrice.toLogString()}")
        // Never request less than the highest cached price
        context.highestCachedPrice?.let { highestCachedPrice ->
            logInternal(
                "next internal: highestCachedPrice=" +
                    highestCachedPrice.toLogString()
            )
            requestedPrice = requestedPrice.max(highestCachedPrice)
        }

        val adCall = context.getRandomAdCall() ?: run {
            logInternal("next internal: no ad call in pool")
            return null
        }
        logInternal("next internal: adCallID=${adCall.id}")
        // Only dynamic calls get a price. A fixed call yields null, which in nextNormal also
        // restores the index.
        return when (adCall.callType) {
            AdCallType.Dynamic -> adCall to requestedPrice
            is AdCallType.Fixed -> {
                logInternalE(
                    "next internal: fixed calls not supported, " +
                        "adCallID=${adCall.id}"
                )
                null
            }
        }
    }

    private fun resetIndex() {
        index = searchPoints.lastIndex
    }

    private fun logInternal(log: String) {
        YoLog.d("GenericDynamicPriceDiscovery", log)
    }

    private fun logInternalE(log: String) {
        YoLog.e("GenericDynamicPriceDiscovery", log)
    }
}
