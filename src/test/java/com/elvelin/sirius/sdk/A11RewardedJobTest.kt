/*
 * Loads both rewarded ids through A11.getRewardedAd, with an AdCalls probe as listener, and checks
 * from the loaded callback's AdInfo which adapter served each one. A fresh AdCalls per id keeps
 * one id's recorded calls out of the other's list.
 */
package com.elvelin.sirius.sdk

import com.elvelin.sirius.api.RewardedAdListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J9 through A11: the rewarded and the rewarded-interstitial adapters. */
@RunWith(RobolectricTestRunner::class)
class A11RewardedJobTest {
    @Test
    fun rewardedAdsPayTheRewardThroughTheAdapterOfTheirAdCall() {
        A11.init(CoreJobKit.app, "key", CoreJobKit.config)
        val activity = CoreJobKit.activity()
        for ((id, adapter) in mapOf(
            "example-rewarded" to "ApplovinMediationRewardedAdapter",
            "example-rewarded-interstitial" to "ApplovinMediationRewardedInterstitialAdapter",
        )) {
            val calls = AdCalls()
            val ad = A11.getRewardedAd(id)
            ad.listener = calls.probe(RewardedAdListener::class.java)
            ad.load(activity)
            calls.await("onRewardedAdLoaded")
            assertEquals(adapter, calls.info("onRewardedAdLoaded").sdkAdapter)
            // await waits for the dismissal plus one more second of looper time, so the full list
            // also shows that no callback came after it.
            ad.show(activity)
            assertEquals(
                listOf("Loaded", "Shown", "Revenue", "Completed", "Dismissed").map { "onRewardedAd$it" },
                calls.await("onRewardedAdDismissed"),
            )
        }
    }
}
