package com.elvelin.sirius.sdk

import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.logs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2: with every host URL rejected, init completes and says so, and loads fail with INVALID_HOST_URL. */
@RunWith(RobolectricTestRunner::class)
class A11NoValidHostTest {
    @Test
    fun loadsFailWithInvalidHostUrl() {
        CoreJobKit.captureLogs()
        A11.init(app, "key", listOf("http://localhost:1"))
        assertTrue(logs.any { it.startsWith("init(): no valid host URLs provided!") })
        assertEquals(listOf("onInterstitialAdLoadFailed INVALID_HOST_URL"), CoreJobKit.load("example-interstitial"))
    }
}
