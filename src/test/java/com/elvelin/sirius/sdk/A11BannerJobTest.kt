/*
 * Runs the MREC and banner paths of A11 with the shared test config. The MREC unit has no adapter
 * and its load fails at once. The banner cycles through three sizes, each loaded and shown into
 * the same host view. The test ends with a show that has no load before it, and a hide.
 */
package com.elvelin.sirius.sdk

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.applovin.mediation.ads.MaxAdView
import com.elvelin.inventory.api.core.AdType
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.BannerAdSize
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.MrecAdListener
import com.elvelin.sirius.api.ShowError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J10 and J11 through A11 at density 2, so dp sizes show as px. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class A11BannerJobTest {
    @Test
    fun mrecHasNoAdapterAndEachBannerSizeLoadsAndShowsInTheAdViewThenShowWithoutLoadFailsAndHideClears() {
        A11.init(CoreJobKit.app, "key", CoreJobKit.config)
        val activity = CoreJobKit.activity()
        val mrec = A11.getMrecAd("example-mrec")
        // 500 px is 250 dp at density 2.
        assertEquals(500, mrec.view.layoutParams.height)
        val mrecCalls = AdCalls()
        mrec.listener = mrecCalls.probe(MrecAdListener::class.java)
        mrec.load(activity)
        assertEquals(listOf("onMrecAdLoadFailed"), mrecCalls.await("onMrecAdLoadFailed"))
        // The failure's argument is LoadError.NO_ADAPTERS.
        assertEquals(listOf(LoadError.NO_ADAPTERS), mrecCalls.args("onMrecAdLoadFailed"))
        val banner = A11.getBannerAd("example-banner")
        val host = banner.adView as ViewGroup
        activity.setContentView(FrameLayout(activity).apply { addView(host) })
        val calls = AdCalls()
        banner.listener = calls.probe(BannerAdListener::class.java)
        val sizes = listOf(BannerAdSize.Standard, BannerAdSize.AnchoredAdaptive(320), BannerAdSize.InlineAdaptive(320, 90))
        for ((i, size) in sizes.withIndex()) {
            banner.adSize = size
            // Standard gets a fixed height of 100 px (50 dp), the adaptive sizes wrap content, and
            // all sizes keep 100 px as their minimum.
            assertEquals(if (i == 0) 100 else WRAP_CONTENT, host.layoutParams.height)
            assertEquals(100, host.minimumHeight)
            banner.load(activity)
            // await counts calls cumulatively, so round i waits for the (i + 1)th load.
            calls.await("onBannerAdLoaded", i + 1)
            banner.show(activity)
            val names = calls.await("onBannerAdRevenue", i + 1)
            assertEquals(List(i + 1) { listOf("onBannerAdLoaded", "onBannerAdShown", "onBannerAdRevenue") }.flatten(), names)
            // Each show leaves exactly one MaxAdView in the host, so a new show replaces the old
            // view.
            assertEquals(1, host.childCount)
            assertTrue(host.getChildAt(0) is MaxAdView)
        }
        val shown = host.getChildAt(0)
        // A show with no new load fails with NOT_READY and leaves the shown view in place.
        banner.show(activity)
        calls.await("onBannerAdShowFailed")
        assertEquals(listOf(null, ShowError.NOT_READY), calls.args("onBannerAdShowFailed"))
        assertEquals(shown, host.getChildAt(0))
        @Suppress("DEPRECATION")
        (banner as AdType.Banner).hide()
        assertEquals(0, host.childCount)
    }
}
