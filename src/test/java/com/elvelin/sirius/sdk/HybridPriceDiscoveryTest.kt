/*
 * Rewrites two unit entries of the example config from a FIXED type with an aCO list to
 * DYNAMIC_HYBRID with an hDC object, then inits A11 from that string. It loads one interstitial
 * and one rewarded ad and compares the set of recorded callbacks.
 */
package com.elvelin.sirius.sdk

import android.app.Activity
import android.os.Looper
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.RewardedAdListener
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Loads through A11 with hybrid price discovery: a complete config fills, one missing a key is invalid. */
@RunWith(RobolectricTestRunner::class)
class HybridPriceDiscoveryTest {
    private val events = mutableListOf<String>()

    /**
     * Records each callback name followed by any LoadError arguments, e.g. "onRewardedAdLoadFailed
     * INVALID_CONFIG", while the proxy answers hashCode, equals and toString itself.
     */
    private fun <T> recorder(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { p, m, a ->
        when (m.name) {
            "hashCode" -> System.identityHashCode(p)
            "equals" -> p === a[0]
            "toString" -> type.simpleName
            else -> null.also { events += m.name + a.orEmpty().filterIsInstance<LoadError>().joinToString("") { " $it" } }
        }
    })

    @Test
    fun completeHybridConfigLoadsAndIncompleteOneIsInvalid() {
        // hDC is left open here: the interstitial's replacement adds pS and closes it, while the
        // rewarded one closes it without pS, so only the rewarded config lacks that key.
        val hybrid = """"t": "DYNAMIC_HYBRID", "hDC": { "p": 1.0, "eA": 0.3, "a": 1.0, "eF": [], "sFP": 0.5, "lR": 0.1"""
        val config = javaClass.getResource("/example-config.json")!!.readText()
            .replace(""""t": "FIXED", "aCO": ["applovin-interstitial-high", "applovin-interstitial-low"]""", "$hybrid, \"pS\": 2 }")
            .replace(""""t": "FIXED", "aCO": ["applovin-rewarded"]""", "$hybrid }")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        A11.init(activity.application, "app-key", config)
        A11.getInterstitialAd("example-interstitial").apply { listener = recorder(InterstitialAdListener::class.java) }.load(activity)
        A11.getRewardedAd("example-rewarded").apply { listener = recorder(RewardedAdListener::class.java) }.load(activity)
        // Idles the main looper 100 ms at a time until two events have arrived, for at most 100
        // rounds, and later rounds do nothing once both are in.
        repeat(100) {
            if (events.size < 2) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).also { Thread.sleep(10) }
        }
        assertEquals(setOf("onInterstitialAdLoaded", "onRewardedAdLoadFailed INVALID_CONFIG"), events.toSet())
    }
}
