/*
 * Reads the private testMode field of the AppLovin SDK's settings through CoreJobKit.peek after
 * each load. It does so once with test ads set before init and once after a change that init made
 * too late, and expects true both times.
 */
package com.elvelin.sirius.sdk

import com.applovin.sdk.AppLovinSdk
import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.logs
import com.elvelin.sirius.sdk.CoreJobKit.peek
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J5: test ads set before init put the AppLovin SDK in test mode; a change after init is refused. */
@RunWith(RobolectricTestRunner::class)
class A11TestAdsTest {
    private fun testMode() = peek(AppLovinSdk.getInstance(app).settings, "testMode")

    @Test
    fun testAdsBeforeInitReachAppLovinAndAreFixedAfterInit() {
        CoreJobKit.captureLogs()
        A11.setTestAds(true)
        A11.init(app, "key", CoreJobKit.config)
        assertEquals(listOf("onInterstitialAdLoaded"), CoreJobKit.load("example-interstitial"))
        assertEquals(true, testMode())

        // Called after init, this is expected only to log, and a second load must find testMode
        // still true.
        A11.setTestAds(false)
        assertTrue(logs.contains("setTestAds(false) ignored: This must be set before .init() call."))
        assertEquals(listOf("onRewardedAdLoaded"), CoreJobKit.load("example-rewarded"))
        assertEquals(true, testMode())
    }
}
