package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import com.elvelin.inventory.navidad.core.yieldoptimizer.toLogString
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Learns the average interval between shows as an EMA so `timeoutGrace`
 * can adapt to it. Feed [recordShow] on each show; intervals above
 * [maxSecs] are discarded, the rest are blended in.
 */
class TimeoutGraceEma(
    /** Clock source, in milliseconds. */
    private val now: () -> Long,
    /** Optional persistence for the learned EMA; null keeps it in memory only. */
    private val store: Store? = null,
) {
    /**
     * Result of folding the interval between two shows into the EMA.
     * Returned by [recordShow]; null for the first show of the lifetime.
     */
    data class Sample(
        /** Seconds between the two shows. */
        val intervalSecs: Double,
        /** true if this interval was above the discard threshold — [emaSecs] excluded it. */
        val discarded: Boolean,
        /** EMA after processing this interval, in seconds. */
        val emaSecs: Double,
    )

    /**
     * Optional persistent backing. When provided, the EMA is loaded from
     * it on construction and saved back after every non-discarded interval.
     */
    interface Store {
        fun load(): Double?
        fun save(value: Double)
    }

    // null while still learning — see resolveEmaSeed
    private var avgShowIntervalSecs: Double? = store?.load()?.takeIf { it.isFinite() && it > 0.0 }
    /**
     * Kept in memory only, so the first show after construction returns null even when the store
     * supplied an EMA.
     */
    private var lastShownAtMillis: Long? = null

    /**
     * Records a show at `now()` and folds the elapsed interval into the EMA
     * when it is not above the discard threshold.
     *
     * @return the computed [Sample], or null on the first show (no prior
     *   reference point, so no interval is derivable).
     */
    fun recordShow(configuration: CacherConfiguration): Sample? {
        val current = now()
        val previous = lastShownAtMillis
        // Updated before the first-show check and before the discard test, so a discarded interval
        // still moves the reference point and the next interval is measured from this show.
        lastShownAtMillis = current
        if (previous == null) return null
        // For example, shows 90_000 ms apart give 90.0 s.
        val elapsedSecs = (current - previous) / MILLIS_PER_SECOND
        val discarded = elapsedSecs > maxSecs(configuration)
        // Assigned even when discarded. With nothing learned yet, this turns the current seed into
        // the stored in-memory value, and later configuration changes no longer move it.
        avgShowIntervalSecs = showIntervalEma(
            previous = effectiveShowIntervalSecs(configuration),
            intervalSecs = elapsedSecs,
            alpha = configuration.timeoutGraceEmaAlpha,
            maxSecs = maxSecs(configuration),
        )
        // Discarded intervals didn't move the EMA, so there is nothing new
        // to persist for them.
        if (!discarded) {
            // Non-null here because it was assigned just above.
            store?.save(avgShowIntervalSecs!!)
        }
        return Sample(elapsedSecs, discarded, avgShowIntervalSecs!!)
    }

    /**
     * Base `timeoutGrace` for the adaptive formula — see [timeoutGraceBase].
     */
    fun graceBase(configuration: CacherConfiguration) =
        timeoutGraceBase(configuration.timeoutGrace, effectiveShowIntervalSecs(configuration), configuration.timeoutGraceEmaFactor, configuration.adCacheCapacity)

    /**
     * Learned average show interval in seconds, or the fallback seed from
     * [resolveEmaSeed] while nothing has been learned yet.
     */
    fun effectiveShowIntervalSecs(configuration: CacherConfiguration): Double =
        avgShowIntervalSecs
            ?: resolveEmaSeed(configuration.timeoutGrace, configuration.adCacheCapacity, configuration.timeoutGraceEmaFactor)

    /**
     * Recomputed on each call, so a configuration change takes effect at the next show.
     */
    private fun maxSecs(configuration: CacherConfiguration): Double =
        resolveEmaMax(
            configured = configuration.timeoutGraceEmaMax,
            timeoutGrace = configuration.timeoutGrace,
            adCacheCapacity = configuration.adCacheCapacity,
        ).toDouble(DurationUnit.SECONDS)

    companion object {
        /** Default smoothing factor in (0, 1]. Higher reacts faster to a cadence change. */
        const val ALPHA_DEFAULT: Double = 0.3

        /**
         * Bounds for the EMA-derived grace, as multiples of the preset —
         * see [timeoutGraceBase].
         */
        const val MIN_FRACTION: Double = 0.5
        const val MAX_FRACTION: Double = 3.0

        /**
         * Multiple of `timeoutGrace * adCacheCapacity` used as the default
         * discard threshold when no explicit maximum is configured. Longer
         * intervals are not fed into the EMA.
         */
        const val MAX_DEFAULT_MULTIPLE: Double = 3.0

        private const val LOG_TAG = "TimeoutGraceEma"
        private const val MILLIS_PER_SECOND: Double = 1_000.0

        /**
         * Discard threshold: [configured] if set, otherwise
         * `timeoutGrace * MAX_DEFAULT_MULTIPLE * adCacheCapacity`
         * (capacity counted as at least 1).
         */
        internal fun resolveEmaMax(
            configured: Duration?,
            timeoutGrace: Duration,
            adCacheCapacity: Int,
        ): Duration = configured
            ?: (timeoutGrace * MAX_DEFAULT_MULTIPLE) * adCacheCapacity.coerceAtLeast(1)

        /**
         * Fallback EMA seed in seconds: `(adCacheCapacity * timeoutGrace) / emaFactor`,
         * with capacity at least 1 and a factor of 1.0 when unset or not a
         * finite positive number.
         */
        internal fun resolveEmaSeed(
            timeoutGrace: Duration,
            adCacheCapacity: Int,
            emaFactor: Double?,
        ): Double {
            // Capacity zero or negative counts as 1 here. For example, a grace of 5 s with
            // capacity 2 and no factor gives a seed of 10.0 s.
            val capacity = adCacheCapacity.coerceAtLeast(1)
            // A zero, negative or NaN factor becomes 1.0, which keeps the division finite.
            val factor = (emaFactor ?: 1.0).takeIf { it.isFinite() && it > 0.0 } ?: 1.0
            return (timeoutGrace.toDouble(DurationUnit.SECONDS) * capacity) / factor
        }

        /** Returns [alpha] if it is finite and in (0, 1], otherwise logs and falls back to [ALPHA_DEFAULT]. */
        internal fun resolveEmaAlpha(alpha: Double): Double =
            if (alpha.isFinite() && alpha > 0.0 && alpha <= 1.0) {
                alpha
            } else {
                // This runs for every blended interval, so a bad configured alpha logs once per
                // show.
                YoLog.e(
                    LOG_TAG,
                    "timeoutGraceEmaAlpha must be finite and in (0, 1], got $alpha; using default $ALPHA_DEFAULT",
                )
                ALPHA_DEFAULT
            }

        /**
         * Folds one observed show interval into the EMA using the standard
         * exponentially-weighted moving average
         * (`alpha * intervalSecs + (1 - alpha) * previous`). An interval
         * above [maxSecs] is ignored entirely (returns [previous] unchanged).
         *
         * @param previous current EMA in seconds — see [effectiveShowIntervalSecs].
         */
        internal fun showIntervalEma(
            previous: Double,
            intervalSecs: Double,
            alpha: Double,
            maxSecs: Double,
        ): Double {
            // The comparison is strict, so an interval exactly at the threshold is blended in.
            if (intervalSecs > maxSecs) return previous
            val a = resolveEmaAlpha(alpha)
            // For example, alpha 0.3 with previous 10.0 and interval 20.0 gives 13.0.
            return a * intervalSecs + (1 - a) * previous
        }

        /**
         * Base `timeoutGrace` for the adaptive formula:
         * `(emaFactor * avgShowIntervalSecs) / adCacheCapacity`,
         * clamped between [MIN_FRACTION] and [MAX_FRACTION] times [preset].
         *
         * Returns the un-clamped [preset] if [emaFactor] is null,
         * [adCacheCapacity] is zero, or the raw result is not a usable
         * positive duration.
         *
         * @param preset `CacherConfiguration.timeoutGrace`
         * @param avgShowIntervalSecs learned EMA if present,
         *   otherwise the fallback seed — see [effectiveShowIntervalSecs]
         * @param emaFactor `CacherConfiguration.timeoutGraceEmaFactor`
         * @param adCacheCapacity `CacherConfiguration.adCacheCapacity`
         */
        internal fun timeoutGraceBase(
            preset: Duration,
            avgShowIntervalSecs: Double,
            emaFactor: Double?,
            adCacheCapacity: Int
        ): Duration {
            // Unlike the seed, capacity is not coerced here. A negative capacity makes raw
            // negative, so it is logged and the preset is returned.
            if (emaFactor == null || adCacheCapacity == 0) return preset
            val raw = (emaFactor * avgShowIntervalSecs) / adCacheCapacity
            // A finite Double can still be too large for a Duration and convert to an infinite
            // one. The last check catches that.
            if (!raw.isFinite() || raw <= 0.0 || !raw.toDuration(DurationUnit.SECONDS).isFinite()) {
                YoLog.e(
                    LOG_TAG,
                    "EMA-derived timeoutGrace is not a usable duration " +
                        "(factor=$emaFactor, ema=${avgShowIntervalSecs}s, capacity=$adCacheCapacity); " +
                        "using preset ${preset.toLogString()}",
                )
                return preset
            }
            // For example, factor 2.0, EMA 10 s and capacity 2 give 10 s. With a preset of 5 s the
            // clamp range is 2.5 s to 15 s, so 10 s is kept.
            return raw.toDuration(DurationUnit.SECONDS).coerceIn(preset * MIN_FRACTION, preset * MAX_FRACTION)
        }
    }
}
