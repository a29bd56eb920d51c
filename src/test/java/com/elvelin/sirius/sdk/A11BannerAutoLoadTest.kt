/*
 * Turns autoLoad on for the example banner by editing the static config text. Then runs one banner
 * through a load before the activity starts, the start, and a show.
 */
package com.elvelin.sirius.sdk

import android.app.Activity
import android.widget.FrameLayout
import com.elvelin.sirius.api.BannerAdListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

/** A load before any activity started waits for the app to start; a banner with autoLoad loads the next after a show. */
@RunWith(RobolectricTestRunner::class)
class A11BannerAutoLoadTest {
    @Test
    fun loadWaitsForTheStartedAppAndAShownAutoLoadBannerLoadsTheNext() {
        // The lazy match stops at the first "aL": false after "example-banner", so only that
        // unit's flag flips to true.
        val config = CoreJobKit.config.replace(Regex("(\"example-banner\"[\\s\\S]*?\"aL\": )false"), "$1true")
        A11.init(CoreJobKit.app, "key", config)
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        val banner = A11.getBannerAd("example-banner")
        activity.setContentView(FrameLayout(activity).apply { addView(banner.adView) })
        val calls = AdCalls()
        banner.listener = calls.probe(BannerAdListener::class.java)
        banner.load(activity)
        // Two seconds of looper time, with the activity only created, bring no callback.
        ShadowLooper.idleMainLooper(2, SECONDS)
        assertEquals(emptyList<String>(), calls.map { it.first })

        controller.start().resume().visible()
        assertEquals(listOf("onBannerAdLoaded"), calls.await("onBannerAdLoaded"))
        banner.show(activity)
        // After one show, the revenue callback is followed by a second load without another load
        // call.
        assertEquals(
            listOf("onBannerAdLoaded", "onBannerAdShown", "onBannerAdRevenue", "onBannerAdLoaded"),
            calls.await("onBannerAdLoaded", 2),
        )
    }
}
