/*
 * Sets choices through A11.privacy and then reads the AppLovin SDK's private static privacy fields
 * with CoreJobKit.peek to see what reached it. Each field check comes after a load has called
 * back, and the log capture shows which choice was refused.
 */
package com.elvelin.sirius.sdk

import com.applovin.sdk.AppLovinPrivacySettings
import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.logs
import com.elvelin.sirius.sdk.CoreJobKit.peek
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J3: consent and do-not-sell, set before or after init, reach the AppLovin SDK; child-directed is refused after init. */
@RunWith(RobolectricTestRunner::class)
class A11PrivacyTest {
    /**
     * Being a Class, this makes peek read static fields of AppLovinPrivacySettings rather than
     * fields of an instance.
     */
    private val settings = AppLovinPrivacySettings::class.java

    @Test
    fun choicesReachAppLovinAndChildDirectedIsRefusedAfterInit() {
        CoreJobKit.captureLogs()
        A11.privacy.setUserConsent(UserConsent.DENIED)
        A11.privacy.setDoNotSell(true)
        A11.init(app, "key", CoreJobKit.config)
        assertEquals(listOf("onInterstitialAdLoaded"), CoreJobKit.load("example-interstitial"))
        assertEquals(false, peek(settings, "hasUserConsent"))
        assertEquals(true, peek(settings, "doNotSell"))

        // Consent changed after init is still expected to reach the SDK, unlike child-directed,
        // which only logs a refusal.
        A11.privacy.setUserConsent(UserConsent.GRANTED)
        A11.privacy.setChildDirected(true)
        assertTrue(logs.contains("isChildDirected can only be set before init()"))
        // Child-directed would disable the AppLovin adapters: the load still fills.
        assertEquals(listOf("onRewardedAdLoaded"), CoreJobKit.load("example-rewarded"))
        assertEquals(true, peek(settings, "hasUserConsent"))
    }
}
