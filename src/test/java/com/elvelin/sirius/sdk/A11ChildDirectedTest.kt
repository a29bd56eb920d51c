/*
 * Sets child-directed on A11's privacy before init. Checks that loading the example interstitial
 * fails with NO_ADAPTERS and that a log line reports the disabling.
 */
package com.elvelin.sirius.sdk

import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.logs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J3: child-directed set before init disables the AppLovin adapters. */
@RunWith(RobolectricTestRunner::class)
class A11ChildDirectedTest {
    @Test
    fun childDirectedBeforeInitLeavesNoAdapters() {
        // Log capture starts first, so lines written during init are kept.
        CoreJobKit.captureLogs()
        A11.privacy.setChildDirected(true)
        A11.init(app, "key", CoreJobKit.config)
        assertEquals(listOf("onInterstitialAdLoadFailed NO_ADAPTERS"), CoreJobKit.load("example-interstitial"))
        assertTrue(logs.any { it.endsWith("disabled=CHILD_DIRECTED") })
    }
}
