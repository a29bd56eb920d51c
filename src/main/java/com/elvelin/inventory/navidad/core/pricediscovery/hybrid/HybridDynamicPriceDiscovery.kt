package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Learns an EMA of fill prices (CPM) and requests at `ema * multiplier`:
 * - exploration: until [fillsToSwitch] fills are counted, requests walk [explorationFloors] in turn;
 * - the request never drops below the safe floor `ema * safeFloorPercent` (a fraction), the request
 *   floor or the highest cached price;
 * - fill-rate steering: the fill rate (counts decayed with [emaAlpha], plus a prior of [priorStrength]
 *   results at the target) is kept inside the [targetFillRates] band (one value = a point) by moving
 *   the multiplier (starting at [adjustment]) by [learningRate] times the distance to the band;
 * - a fill more than [outlierZThreshold] standard deviations from the EMA leaves the price alone;
 * - with no active call, [coldModeBehavior] decides the price.
 * State is persisted per [adUnitId] (one key for the hybrid family) and wiped by [clearState].
 */
internal class HybridDynamicPriceDiscovery(
    private val coldModeBehavior: ColdModeBehavior,
    private val price: Double,
    private val emaAlpha: Double,
    private val adjustment: Double,
    private val explorationFloors: List<Double>,
    private val safeFloorPercent: Double,
    fillsToSwitch: Int?,
    targetFillRates: List<Double>?,
    private val learningRate: Double,
    private val priorStrength: Double,
    private val outlierZThreshold: Double?,
    adUnitId: String,
    private val stateStore: PriceDiscoveryStateStore,
) : PriceDiscovery {
    /** What to request while nothing is loading or cached. */
    enum class ColdModeBehavior {
        /** As when warm. */
        NORMAL,

        /** At the safe floor, to refill fast. */
        SAFE_FLOOR,

        /** At the request floor alone. */
        FLOOR,
        ;

        companion object {
            /** Total: null or an unknown value gives [NORMAL]. */
            fun fromBackendValue(value: String?): ColdModeBehavior =
                entries.firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) } ?: NORMAL
        }
    }

    private val fillsToSwitch = fillsToSwitch ?: 0
    private val targetLow = targetFillRates?.minOrNull() ?: DEFAULT_TARGET_FILL_RATE
    private val targetHigh = targetFillRates?.maxOrNull() ?: DEFAULT_TARGET_FILL_RATE
    private val key = PriceDiscoveryStateStore.hybridStateKey(adUnitId)
    private val lock = Any()
    private var state = load() ?: State(ema = price, multiplier = adjustment)

    private data class State(
        val ema: Double,
        val variance: Double = 0.0,
        val multiplier: Double,
        val fills: Int = 0,
        val attempts: Double = 0.0,
        val filled: Double = 0.0,
        val explorationIndex: Int = 0,
    )

    private val exploring get() = state.fills < fillsToSwitch && explorationFloors.isNotEmpty()

    override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>? =
        synchronized(lock) {
            val adCall = context.getRandomAdCall() ?: return null
            val floor = floorPrice.toDouble()
            val safeFloor = state.ema * safeFloorPercent
            val cold = !context.anyActiveCalls()
            val raw = when {
                cold && coldModeBehavior == ColdModeBehavior.SAFE_FLOOR -> safeFloor
                cold && coldModeBehavior == ColdModeBehavior.FLOOR -> floor
                exploring -> explorationFloors[state.explorationIndex % explorationFloors.size]
                    .also { state = state.copy(explorationIndex = state.explorationIndex + 1) }
                else -> maxOf(state.ema * state.multiplier, safeFloor)
            }
            var requested = BigDecimal.valueOf(maxOf(raw, 0.0)).max(floorPrice)
            context.highestCachedPrice?.let { requested = requested.max(it) }
            YoLog.d(TAG, "next: adCallID=${adCall.id}, price=${requested.toPlainString()}, state=$state")
            adCall to requested
        }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) {
        synchronized(lock) {
            val a = emaAlpha.coerceIn(0.0, 1.0)
            val filled = result is AdCallResult.Fill
            var s = state.copy(
                attempts = state.attempts * (1 - a) + 1,
                filled = state.filled * (1 - a) + if (filled) 1 else 0,
            )
            if (result is AdCallResult.Fill) {
                val x = (result.price ?: requestedPrice).toDouble()
                val diff = x - s.ema
                val sd = sqrt(s.variance)
                val outlierZ = outlierZThreshold
                val outlier = outlierZ != null && s.fills >= MIN_FILLS_FOR_OUTLIERS && sd > 0 && abs(diff) / sd > outlierZ
                s = if (outlier) {
                    YoLog.d(TAG, "update: fill $x ignored as outlier (ema=${s.ema}, sd=$sd)")
                    s.copy(fills = s.fills + 1)
                } else {
                    s.copy(
                        ema = s.ema + a * diff,
                        variance = (1 - a) * (s.variance + a * diff * diff),
                        fills = s.fills + 1,
                    )
                }
            }
            // Fill-rate steering toward the target band.
            val target = (targetLow + targetHigh) / 2
            val rate = (s.filled + priorStrength * target) / (s.attempts + priorStrength).coerceAtLeast(MIN_WEIGHT)
            val factor = when {
                rate < targetLow -> 1 - learningRate * (targetLow - rate)
                rate > targetHigh -> 1 + learningRate * (rate - targetHigh)
                else -> 1.0
            }
            state = s.copy(multiplier = (s.multiplier * factor).coerceIn(MIN_MULTIPLIER, MAX_MULTIPLIER))
            save()
            YoLog.d(TAG, "update: adCallID=$adCallId, requested=${requestedPrice.toPlainString()}, result=$result, rate=$rate, state=$state")
        }
    }

    override fun clearState() {
        synchronized(lock) {
            state = State(ema = price, multiplier = adjustment)
            stateStore.remove(key)
        }
    }

    override fun makeEventData(): Map<String, Any?> = synchronized(lock) {
        mapOf(
            "t" to "hybrid",
            "ema" to state.ema,
            "m" to state.multiplier,
            "f" to state.fills,
            "x" to exploring,
        )
    }

    private fun save() {
        with(state) { stateStore.putString(key, "$ema;$variance;$multiplier;$fills;$attempts;$filled;$explorationIndex") }
    }

    /** A stored value that does not parse reads as no state. */
    private fun load(): State? {
        val parts = stateStore.getString(key)?.split(';')?.takeIf { it.size == 7 } ?: return null
        return runCatching {
            State(
                ema = parts[0].toDouble(),
                variance = parts[1].toDouble(),
                multiplier = parts[2].toDouble(),
                fills = parts[3].toInt(),
                attempts = parts[4].toDouble(),
                filled = parts[5].toDouble(),
                explorationIndex = parts[6].toInt(),
            )
        }.getOrNull()
    }

    private companion object {
        const val TAG = "HybridDynamicPriceDiscovery"
        const val DEFAULT_TARGET_FILL_RATE = 0.5
        const val MIN_FILLS_FOR_OUTLIERS = 3
        const val MIN_WEIGHT = 1e-9
        const val MIN_MULTIPLIER = 0.05
        const val MAX_MULTIPLIER = 20.0
    }
}
