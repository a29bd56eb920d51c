/*
 * Checks TimeoutGraceEma, which keeps an EMA of the seconds between ad shows in a Store and
 * derives the grace base from it. A fake clock in milliseconds and a stored value starting at 20
 * let the tests compute each step by hand.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimeoutGraceEmaTest {
    private var clock = 0L
    private var stored: Double? = 20.0
    private val store = object : TimeoutGraceEma.Store {
        override fun load() = stored
        override fun save(value: Double) { stored = value }
    }

    private fun config(factor: Double? = null, max: Duration? = null) = CacherConfiguration(
        adCalls = listOf(AdCall("a", AdCallType.Dynamic, 10.seconds, 60.seconds)),
        timeoutGrace = 5.seconds, timeoutGraceEmaFactor = factor, timeoutGraceEmaAlpha = 0.5, timeoutGraceEmaMax = max,
    )

    /**
     * Advances the clock by secs seconds, then records a show at that time.
     */
    private fun TimeoutGraceEma.showAfter(secs: Long, c: CacherConfiguration) = clock.plus(secs * 1000).let { clock = it; recordShow(c) }

    @Test
    fun showIntervalsFeedTheStoredEmaAndLongOnesAreDiscarded() {
        val ema = TimeoutGraceEma({ clock }, store)
        val c = config(max = 30.seconds)
        assertNull(ema.showAfter(0, c)) // first show, even with a stored EMA
        // With alpha 0.5: 0.5 × 10 + 0.5 × 20 = 15, which is also saved.
        assertEquals(TimeoutGraceEma.Sample(10.0, false, 15.0), ema.showAfter(10, c))
        assertEquals(15.0, stored)
        // 40 s exceeds the 30 s max, so it is flagged as discarded and the EMA stays 15. The next
        // interval of 30 s equals the max and is kept: 0.5 × 30 + 0.5 × 15 = 22.5.
        assertEquals(TimeoutGraceEma.Sample(40.0, true, 15.0), ema.showAfter(40, c))
        assertEquals(TimeoutGraceEma.Sample(30.0, false, 22.5), ema.showAfter(30, c)) // measured from the discarded show
    }

    @Test
    fun graceBaseFollowsTheEmaWithinBoundsOfThePreset() {
        // Without a factor the 5 s preset is used. With factors, these cases come out as EMA ×
        // factor held between 2.5 s and 15 s: 20 × 2 gives 15, 4 × 1 stays 4, and 1 × 1 rises to
        // 2.5.
        assertEquals(5.seconds, TimeoutGraceEma({ clock }, store).graceBase(config()))
        assertEquals(15.seconds, TimeoutGraceEma({ clock }, store).graceBase(config(factor = 2.0)))
        stored = 4.0
        assertEquals(4.seconds, TimeoutGraceEma({ clock }, store).graceBase(config(factor = 1.0)))
        stored = 1.0
        assertEquals(2.5.seconds, TimeoutGraceEma({ clock }, store).graceBase(config(factor = 1.0)))
        stored = null // seed: grace * capacity / factor = 2.5 s, then x factor
        assertEquals(5.seconds, TimeoutGraceEma({ clock }, store).graceBase(config(factor = 2.0)))
    }
}
