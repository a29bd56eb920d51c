/*
 * Drives MaxMCRewardedAd with CoreJobKit.probe listeners that record callback names, and idles the
 * main looper with idleUntil between steps. The tests check that getInstance keeps one wrapper per
 * ad unit id and still gives a loading wrapper after destroy. They also check that each listener
 * passed to load or show hears only its own calls, and that a high floor price fails the load.
 */
package com.velvatra.adapter.max

import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxRewardedAdListener
import com.elvelin.sirius.sdk.CoreJobKit.idleUntil
import com.elvelin.sirius.sdk.CoreJobKit.probe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaxMCRewardedAdTest {
    private fun listener(events: MutableList<String>) = probe(MaxRewardedAdListener::class.java, events)

    @Test
    fun oneWrapperPerAdUnitId() {
        assertSame(MaxMCRewardedAd.getInstance("a"), MaxMCRewardedAd.getInstance("a"))
        assertNotSame(MaxMCRewardedAd.getInstance("a"), MaxMCRewardedAd.getInstance("b"))

        MaxMCRewardedAd.getInstance("a").destroy()
        val events = mutableListOf<String>()
        MaxMCRewardedAd.getInstance("a").load(listener(events))
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("onAdLoaded"), events)
    }

    @Test
    fun eachCallsListenerGetsItsEventsAndRevenueIsForwarded() {
        val ad = MaxMCRewardedAd.getInstance("rewarded")
        val (firstLoad, secondLoad, show) = List(3) { mutableListOf<String>() }
        val revenues = mutableListOf<Double>()
        ad.setImpressionRevenueListener(MaxAdRevenueListener { revenues += it.revenue })
        ad.load(listener(firstLoad))
        // The second load comes while an ad is ready and is still expected to answer onAdLoaded,
        // to its own listener only.
        assertTrue(idleUntil { ad.isReady })
        ad.load(listener(secondLoad))
        idleUntil { secondLoad.isNotEmpty() }

        ad.show("placement", null, listener(show))
        idleUntil { "onAdHidden" in show }
        assertEquals(listOf("onAdLoaded"), firstLoad)
        assertEquals(listOf("onAdLoaded"), secondLoad)
        assertEquals(listOf("onAdDisplayed", "onUserRewarded", "onAdHidden"), show)
        // A single revenue of 0.002 is expected for the one show, with none for the two loads.
        assertEquals(listOf(0.002), revenues)
        assertFalse(ad.isReady)
    }

    @Test
    fun loadFailureReachesLoadListener() {
        val ad = MaxMCRewardedAd.getInstance("floored")
        val events = mutableListOf<String>()
        // A floor of 5 is expected to leave the ad unfilled.
        ad.setExtraParameter("floor_price", "5")
        ad.load(listener(events))
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("onAdLoadFailed"), events)
        assertFalse(ad.isReady)
    }
}
