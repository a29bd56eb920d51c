package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.core.selection.RevenueData
import com.elvelin.inventory.navidad.core.selection.RequestContext
import java.math.BigDecimal
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The one place that talks to the AppLovin MAX SDK. Used on the main thread.
 */
internal object ApplovinMediationProxy {
    /**
     * Extra parameter that carries the request's floor, a CPM, to the ad.
     */
    private const val FLOOR_PRICE = "floor_price"

    private var initialization: CompletableDeferred<Unit>? = null

    /**
     * The SDK initialisation in progress, or null when none is pending.
     */
    val waitForInitToFinish: Deferred<*>? get() = initialization?.takeIf { !it.isCompleted }

    /**
     * Applies the development flags (verbose logging, test ads) read now, then initialises the SDK
     * once; every later call waits for that one initialisation.
     */
    suspend fun initializeMediation(init: ApplovinData.Init) {
        val sdk = AppLovinSdk.getInstance(init.activity.applicationContext)
        sdk.settings.setVerboseLogging(init.isDevMode())
        sdk.settings.setTestMode(init.getTestAds())
        val pending = initialization ?: CompletableDeferred<Unit>().also { deferred ->
            initialization = deferred
            sdk.initializeSdk(init.sdkKey) { deferred.complete(Unit) }
        }
        pending.await()
    }

    fun loadInterstitial(
        activity: Activity,
        requestContext: RequestContext?,
        adUnitData: ApplovinPlacementData,
        listener: MaxAdListener,
    ): MaxInterstitialAd = MaxInterstitialAd(adUnitData.adUnitId, activity).apply {
        setListener(listener)
        floorOf(requestContext)?.let { setExtraParameter(FLOOR_PRICE, it) }
        loadAd()
    }

    fun loadRewarded(
        activity: Activity,
        requestContext: RequestContext?,
        adUnitData: ApplovinPlacementData,
        listener: MaxRewardedAdListener,
    ): MaxRewardedAd = MaxRewardedAd.getInstance(adUnitData.adUnitId).apply {
        setListener(listener)
        floorOf(requestContext)?.let { setExtraParameter(FLOOR_PRICE, it) }
        loadAd()
    }

    /**
     * Loads a banner view sized for [adSize]: 320 x 50 dp for the standard size, the full width and
     * the SDK's adaptive height for the adaptive ones. [onRevenue] gets each impression.
     */
    fun loadBanner(
        activity: Activity,
        requestContext: RequestContext?,
        adUnitData: ApplovinPlacementData,
        adSize: A11BannerAdSize,
        listener: MaxAdViewAdListener,
        onRevenue: (MaxAd) -> Unit,
    ): MaxAdView {
        val density = activity.resources.displayMetrics.density
        val (width, height) = when (adSize) {
            A11BannerAdSize.Standard -> (320 * density).roundToInt() to (50 * density).roundToInt()
            is A11BannerAdSize.AnchoredAdaptive, is A11BannerAdSize.InlineAdaptive -> {
                val size = MaxAdFormat.BANNER.getAdaptiveSize(activity) ?: MaxAdFormat.BANNER.size
                ViewGroup.LayoutParams.MATCH_PARENT to (size.height * density).roundToInt()
            }
        }
        return MaxAdView(adUnitData.adUnitId, activity).apply {
            layoutParams = ViewGroup.LayoutParams(width, height)
            if (adSize != A11BannerAdSize.Standard) setExtraParameter("adaptive_banner", "true")
            setListener(listener)
            setRevenueListener { onRevenue(it) }
            floorOf(requestContext)?.let { setExtraParameter(FLOOR_PRICE, it) }
            loadAd()
        }
    }

    fun isAdReady(ad: MaxInterstitialAd?): Boolean? = ad?.isReady

    fun isAdReady(ad: MaxRewardedAd?): Boolean? = ad?.isReady

    fun showAd(ad: MaxInterstitialAd?) {
        ad?.showAd()
    }

    fun showAd(ad: MaxRewardedAd?) {
        ad?.showAd()
    }

    fun mapImpressionToRevenueData(maxAd: MaxAd) = RevenueData(
        networkName = maxAd.networkName,
        revenue = BigDecimal.valueOf(maxAd.revenue),
        precision = maxAd.revenuePrecision,
        creativeId = maxAd.creativeId,
    )

    private fun floorOf(requestContext: RequestContext?): String? =
        requestContext?.networkFloorLocalPrice?.toString()
}
