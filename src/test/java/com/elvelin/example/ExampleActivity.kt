/*
 * Drives the SDK as an app would, all from onCreate: it sets logging, privacy and signals,
 * initialises with a config read from the test classpath, then fetches four ad objects, adds the
 * two with views to a vertical layout, attaches listeners and starts every load last. Each
 * listener prints its events and calls show on its ad as soon as that ad reports loaded, so one
 * run goes through load, show and revenue callbacks for all four formats.
 */
package com.elvelin.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.MrecAdListener
import com.elvelin.sirius.api.RewardedAdListener
import com.elvelin.sirius.api.ShowError
import com.elvelin.sirius.api.UserConsent
import com.elvelin.sirius.sdk.A11

/**
 * What an app does with the SDK: a logger, privacy and signals, init with the example config, then
 * an interstitial, a rewarded ad, a banner and an MREC, each shown once it has loaded. Every
 * listener callback is printed.
 */
class ExampleActivity : Activity() {
    private fun print(line: String) = println("[example] $line")

    /**
     * Builds "network value method" with null-aware calls, so it accepts a null AdInfo and prints
     * "null" for missing parts; toPlainString keeps a value such as 0.0000001 from printing as
     * 1E-7.
     */
    private fun describe(adInfo: AdInfo?) =
        "${adInfo?.adNetworkName} ${adInfo?.adImpressionValue?.value?.toPlainString()} " +
            "${adInfo?.adImpressionValue?.valuationMethod}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(content)

        // Logger, consent and user id are set before init so the SDK has them from its start.
        A11.addLogger { priority, msg -> print("log $priority: $msg") }
        A11.privacy.setUserConsent(UserConsent.GRANTED)
        A11.publisherProvidedSignals.setUserId("example-user")
        // The !! turns a missing example-config.json resource into an immediate
        // NullPointerException instead of an init without config.
        val config = javaClass.getResource("/example-config.json")!!.readText()
        A11.init(application, "example-app-key", config)

        val interstitial = A11.getInterstitialAd("example-interstitial")
        // Listeners are attached before any load starts at the end of onCreate, so no load
        // callback arrives unheard.
        interstitial.listener = object : InterstitialAdListener {
            // also runs show after the print and still returns the Unit the callback needs, so the
            // ad is shown the moment it loads.
            override fun onInterstitialAdLoaded(adInfo: AdInfo) =
                print("interstitial loaded: ${describe(adInfo)}").also { interstitial.show(this@ExampleActivity) }
            override fun onInterstitialAdLoadFailed(error: LoadError) = print("interstitial load failed: $error")
            override fun onInterstitialAdShown(adInfo: AdInfo) = print("interstitial shown: ${describe(adInfo)}")
            override fun onInterstitialAdShowFailed(adInfo: AdInfo?, error: ShowError) =
                print("interstitial show failed: $error")
            override fun onInterstitialAdClicked(adInfo: AdInfo) = print("interstitial clicked")
            override fun onInterstitialAdDismissed(adInfo: AdInfo) = print("interstitial dismissed")
            override fun onInterstitialAdRevenue(adInfo: AdInfo) = print("interstitial revenue: ${describe(adInfo)}")
        }

        val rewarded = A11.getRewardedAd("example-rewarded")
        rewarded.listener = object : RewardedAdListener {
            override fun onRewardedAdLoaded(adInfo: AdInfo) =
                print("rewarded loaded: ${describe(adInfo)}").also { rewarded.show(this@ExampleActivity) }
            override fun onRewardedAdLoadFailed(error: LoadError) = print("rewarded load failed: $error")
            override fun onRewardedAdShown(adInfo: AdInfo) = print("rewarded shown: ${describe(adInfo)}")
            override fun onRewardedAdShowFailed(adInfo: AdInfo?, error: ShowError) =
                print("rewarded show failed: $error")
            override fun onRewardedAdClicked(adInfo: AdInfo) = print("rewarded clicked")
            override fun onRewardedAdDismissed(adInfo: AdInfo) = print("rewarded dismissed")
            override fun onRewardedAdCompleted(adInfo: AdInfo) = print("rewarded completed: reward earned")
            override fun onRewardedAdRevenue(adInfo: AdInfo) = print("rewarded revenue: ${describe(adInfo)}")
        }

        val banner = A11.getBannerAd("example-banner")
        // The banner's view joins the layout before loading so a shown banner has somewhere to
        // appear; the MREC does the same with its view.
        content.addView(banner.adView)
        banner.listener = object : BannerAdListener {
            override fun onBannerAdLoaded(adInfo: AdInfo) =
                print("banner loaded: ${describe(adInfo)}").also { banner.show(this@ExampleActivity) }
            override fun onBannerAdLoadFailed(error: LoadError) = print("banner load failed: $error")
            override fun onBannerAdShown(adInfo: AdInfo) = print("banner shown: ${describe(adInfo)}")
            override fun onBannerAdShowFailed(adInfo: AdInfo?, error: ShowError) = print("banner show failed: $error")
            override fun onBannerAdClicked(adInfo: AdInfo) = print("banner clicked")
            override fun onBannerAdRevenue(adInfo: AdInfo) = print("banner revenue: ${describe(adInfo)}")
        }

        val mrec = A11.getMrecAd("example-mrec")
        content.addView(mrec.view)
        mrec.listener = object : MrecAdListener {
            override fun onMrecAdLoaded(adInfo: AdInfo) =
                print("mrec loaded: ${describe(adInfo)}").also { mrec.show(this@ExampleActivity) }
            override fun onMrecAdLoadFailed(error: LoadError) = print("mrec load failed: $error")
            override fun onMrecAdShown(adInfo: AdInfo) = print("mrec shown: ${describe(adInfo)}")
            override fun onMrecAdShowFailed(adInfo: AdInfo?, error: ShowError) = print("mrec show failed: $error")
            override fun onMrecAdClicked(adInfo: AdInfo) = print("mrec clicked")
            override fun onMrecAdRevenue(adInfo: AdInfo) = print("mrec revenue: ${describe(adInfo)}")
        }

        // Bound references to each ad's load, each called with this activity, start the four loads
        // in this order.
        listOf(interstitial::load, rewarded::load, banner::load, mrec::load).forEach { it(this) }
    }
}
