/*
 * Runs one interstitial from the example config through a load, a show and a second show, then
 * loads an unknown unit id, checking the listener calls in order.
 */
package com.elvelin.sirius.sdk

import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.ShowError
import com.elvelin.sirius.api.ValuationMethod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J8 through A11 with the example config and the AppLovin stand-in; an unknown unit id. */
@RunWith(RobolectricTestRunner::class)
class A11InterstitialJobTest {
    @Test
    fun interstitialLoadsShowsOnceIsThenNotReadyAndAnUnknownUnitIsRefused() {
        A11.init(CoreJobKit.app, "key", CoreJobKit.config)
        val activity = CoreJobKit.activity()
        val calls = AdCalls()
        val ad = A11.getInterstitialAd("example-interstitial")
        ad.listener = calls.probe(InterstitialAdListener::class.java)
        ad.load(activity)
        assertEquals(listOf("onInterstitialAdLoaded"), calls.await("onInterstitialAdLoaded"))
        val info = calls.info("onInterstitialAdLoaded")
        assertEquals("AppLovin", info.adNetworkName)
        // The loaded info reports the 0.002 impression value as an exact value.
        assertEquals("0.002", info.adImpressionValue?.value?.toPlainString())
        assertEquals(ValuationMethod.EXACT, info.adImpressionValue?.valuationMethod)

        ad.show(activity)
        val shown = listOf("onInterstitialAdShown", "onInterstitialAdRevenue", "onInterstitialAdDismissed")
        // After the load, a show yields shown, revenue and dismissed, in that order.
        assertEquals(listOf("onInterstitialAdLoaded") + shown, calls.await("onInterstitialAdDismissed"))
        ad.show(activity)
        // The second show adds only a show failure, five calls in all, with NOT_READY as its error
        // argument.
        assertEquals(5, calls.await("onInterstitialAdShowFailed").size)
        assertEquals(listOf(null, ShowError.NOT_READY), calls.args("onInterstitialAdShowFailed"))
        val unknown = AdCalls()
        // A unit id absent from the config still returns an ad object; only its load fails, with
        // AD_UNIT_UNKNOWN.
        A11.getInterstitialAd("no-such-unit")
            .apply { listener = unknown.probe(InterstitialAdListener::class.java) }.load(activity)
        assertEquals(listOf("onInterstitialAdLoadFailed"), unknown.await("onInterstitialAdLoadFailed"))
        assertEquals(listOf(LoadError.AD_UNIT_UNKNOWN), unknown.args("onInterstitialAdLoadFailed"))
    }
}
