package com.elvelin.sirius.sdk

import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.logs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: init with a static config; an empty config is refused (still uninitialized), a second init of either form ignored. */
@RunWith(RobolectricTestRunner::class)
class A11InitTest {
    @Test
    fun emptyConfigRefusedThenInitPublishesConfigAndSecondInitIsIgnored() {
        CoreJobKit.captureLogs()
        A11.init(app, "key", "")
        assertTrue(logs.any { "staticConfig is empty" in it })
        assertThrows(IllegalStateException::class.java) { A11.getInterstitialAd("example-interstitial") }

        A11.init(app, "key", CoreJobKit.config)
        // Had it taken effect, this config without units would end every load in AD_UNIT_UNKNOWN.
        A11.init(app, "key", """{"aUs":[]}""")
        A11.init(app, "key", listOf("https://localhost:1"))
        assertEquals(2, logs.count { it.startsWith("init() ignored: already initialized") })

        assertEquals(listOf("onInterstitialAdLoaded"), CoreJobKit.load("example-interstitial"))
    }
}
