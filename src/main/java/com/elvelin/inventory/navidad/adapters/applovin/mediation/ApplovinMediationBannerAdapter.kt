/*
 * Wraps AppLovin MAX banner loading for the mediation layer. loadAd applies privacy settings, then
 * on a coroutine waits for SDK init and asks ApplovinMediationProxy for a MaxAdView, which it
 * keeps in banner. The nested BannerListener holds the adapter only weakly and turns MAX callbacks
 * into base-adapter events, copying revenue, partner and precision into the callback parameters
 * and the request context. getAdView hands the stored view to the host and reports a show, and
 * cleanupAdapter destroys it. Banners from a network whose name contains "YSO" have their
 * backgrounds cleared when displayed.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinIbaConfigurator
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.Debuggable
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseRevenueString
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToDefaultScale
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToHighPrecision
import com.elvelin.inventory.navidad.logging.logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

internal class ApplovinMediationBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator
) : BannerBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), Debuggable {

    /**
     * Set only when the proxy's load call returns inside the coroutine, so it is null before then
     * and after cleanup, and getAdView returns null in those windows.
     */
    private var banner: MaxAdView? = null
    /**
     * Ensures at most one global layout listener is added for transparency, however many times a
     * YSO banner is displayed.
     */
    private var transparencyListenerAdded = false

    private val isIba: Boolean = creationContext.common.isIba
    private val placements: ApplovinPlacementData by lazy {
        ApplovinPlacementData.makeFrom(creationContext.common.placements)
    }

    /**
     * Disabled only when the privacy service reports child-directed as exactly true; false or null
     * both leave the adapter enabled.
     */
    override val disabled: AdAdapter.DisableReason? get() {
        return if (appServices.privacyService.isChildDirected == true) {
            AdAdapter.DisableReason.CHILD_DIRECTED
        } else null
    }

    private val a11AdSize = creationContext.adSize

    /**
     * Filled by BannerListener.onAdLoaded and returned as-is by getCallbackParameters; a later
     * load overwrites the same three keys rather than adding new ones.
     */
    private val parameters: MutableMap<String, String> = LinkedHashMap()

    override fun loadAd(activity: Activity) {
        super.loadAd(activity)
        setMaxAdapter(true)
        // Example: a score of 2.0 with factor 0.8 gives 1.6 before scaling, and a missing factor
        // counts as 1.0, so the adjusted score equals the raw one. A missing context or score
        // leaves it null. These four values only feed the debug log.
        val adjustedTailMediationScore =
            requestContext?.nonZeroTailMediationScore?.times(requestContext?.tailMediationAdjustmentFactor ?: 1.0)
                ?.parseToDefaultScale()
        val tailMediationAdjustmentFactor = requestContext?.tailMediationAdjustmentFactor
        val tailMediationPartner = requestContext?.tailMediationPartner
        val tailMediationScore = requestContext?.nonZeroTailMediationScore?.parseToDefaultScale()
        logger().debug("ApplovinMediation: Score for banner ad -  | TM Adjusted score: $adjustedTailMediationScore | " +
                "TM Adjustment factor: $tailMediationAdjustmentFactor | TM Partner: $tailMediationPartner | " +
                "TM Score: $tailMediationScore")
        // Runs before the coroutine starts, so privacy is set before SDK init and the banner
        // request.
        applovinIbaConfigurator.setApplovinPrivacy(appServices)
        taskExecutorService.scope.launch {
            // When waitForInitToFinish is null there is nothing to wait for and initialization
            // proceeds at once.
            ApplovinMediationProxy.waitForInitToFinish?.await()
            ApplovinMediationProxy.initializeMediation(
                ApplovinData.Init(placements.sdkKey, activity, isIba, adNetworkName, appServices)
            )

            // The weak reference keeps the MAX view's listener from holding the adapter alive;
            // once the adapter is collected, every callback does nothing.
            val listener = BannerListener(WeakReference(this@ApplovinMediationBannerAdapter))
            // The trailing lambda maps each value it receives into revenue data on the request
            // context, using the same mapping that onAdLoaded uses.
            banner = ApplovinMediationProxy.loadBanner(activity, requestContext, placements, a11AdSize, listener) {
                requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(it))
            }

        }
    }

    /**
     * Both adaptive kinds fill the parent, and only Standard gets the fixed NORMAL size.
     */
    override fun getBannerAdSize(activity: Activity): BannerAdSizes {
        return when (a11AdSize) {
            is A11BannerAdSize.AnchoredAdaptive,
            is A11BannerAdSize.InlineAdaptive -> BannerAdSizes.FIT_PARENT
            A11BannerAdSize.Standard -> BannerAdSizes.NORMAL
        }
    }

    override fun getBannerMaxAdSize(activity: Activity): BannerAdSizes {
        return when (a11AdSize) {
            is A11BannerAdSize.AnchoredAdaptive,
            is A11BannerAdSize.InlineAdaptive -> {
                // Asks MAX for the adaptive banner size for this activity and falls back to the
                // standard banner size when none is returned. The dimensions are written onto
                // MAX_ADAPTIVE itself, so that value carries the most recently computed size.
                val adaptiveSize = MaxAdFormat.BANNER.getAdaptiveSize(activity)
                    ?: MaxAdFormat.BANNER.size
                BannerAdSizes.MAX_ADAPTIVE.apply {
                    widthDp = adaptiveSize.width
                    heightDp = adaptiveSize.height
                }
            }
            A11BannerAdSize.Standard -> BannerAdSizes.NORMAL
        }
    }

    override fun cleanupAdapter() {
        // The view is destroyed before the reference is dropped, so a later getAdView returns null
        // instead of a destroyed view.
        banner?.destroy()
        banner = null
    }

    //region Overridden BaseAdAdapter methods

    override val filterContext: SampleAdapterFilterContext
        get() = SampleAdapterFilterContext.Builder()
            .isStaticIntegration(true)
            .adapterIbaStatus(ApplovinIbaConfigurator.ibaStatus)
            .isIbaAdapter(isIba)
            .loadCount(numOfFetchCalls.get())
            .networkName(adNetworkName)
            .adUnit(creationContext.common.adUnit.id)
            .storageCount(storageCount)
            .storageCap(1)
            .build()

    //endregion

    //region Overridden BannerBaseAdAdapter methods

    override fun getAdView(): View? {
        // A show is reported only when a banner exists, and again on every call that finds one.
        banner?.let {
            invokeAdShown()
        }

        return banner
    }
    //endregion

    // Clears the background of the banner and all its children, again on every layout pass
    private fun makeAdViewContentsTransparent() {
        // Returns early if the banner was already cleaned up or never loaded.
        val maxAdView = banner ?: return

        applyTransparentBackground(maxAdView)
        // Applied again on every layout pass so children added after the first pass also lose
        // their backgrounds. One listener serves every later display of the same banner.
        if (transparencyListenerAdded) return
        transparencyListenerAdded = true
        maxAdView.viewTreeObserver.addOnGlobalLayoutListener {
            applyTransparentBackground(maxAdView)
        }
    }

    /**
     * Walks the subtree depth-first, clearing the root and every descendant.
     */
    private fun applyTransparentBackground(view: View) {
        view.setBackgroundColor(Color.TRANSPARENT)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyTransparentBackground(view.getChildAt(i))
            }
        }
    }

    //region Overridden Debuggable methods
    override fun setTestMode(context: Context) {
        // Only turns on verbose SDK logging and changes nothing else about requests.
        AppLovinSdk.getInstance(context)
            .settings
            .setVerboseLogging(true)
    }

    override fun openDebugMenu(context: Context) {
        AppLovinSdk.getInstance(context)
            .showMediationDebugger()
    }
    //endregion

    override fun getCallbackParameters(): Map<String, String> {
        return parameters
    }

    internal class BannerListener(
        private val adapter: WeakReference<ApplovinMediationBannerAdapter>
    ) : MaxAdViewAdListener {

        override fun onAdLoaded(ad: MaxAd) {
            logger().debug(
                "ApplovinMediation: Successfully loaded banner ad from ${ad.networkName}" +
                        " other data from this ad are following: " +
                        " format - ${ad.format}" +
                        "  size - ${ad.size}" +
                        "  network placement - ${ad.networkPlacement}" +
                        "  placement - ${ad.placement}" +
                        "  creative id - ${ad.creativeId}" +
                        "  ad review creative id - ${ad.adReviewCreativeId}" +
                        "  revenue - ${ad.revenue.parseRevenueString()}" +
                        "  revenue precision - ${ad.revenuePrecision}" +
                        "  display name - ${ad.dspName}" +
                        "display id - ${ad.dspId}"
            )
            // Score is revenue times 1000; for example, revenue 0.0025 gives 2.5, while zero or
            // negative revenue gives a null score. invokeAdLoaded comes last, so anything reacting
            // to the load already sees the score, parameters and context fields set.
            adapter.get()?.let { adapter ->
                adapter.score = ad.revenue.takeIf { it > 0.0 }?.times(1000)
                adapter.parameters["revenuePartner"] = ad.networkName
                adapter.parameters["revenue"] = ad.revenue.parseRevenueString()
                adapter.parameters["revenuePrecision"] = ad.revenuePrecision.toString()
                adapter.requestContext?.tailMediationPartner = ad.networkName
                adapter.requestContext?.tailMediationPricePrecision = ad.revenuePrecision
                adapter.requestContext?.tailMediationRevenue = ad.revenue.parseToHighPrecision()
                adapter.requestContext?.tailMediationCreativeId = ad.creativeId
                adapter.requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(ad))
                adapter.invokeAdLoaded()
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adapter.get()?.let {
                // A null network name counts as no match. The check is a case-insensitive
                // substring match, so any name containing "yso" qualifies.
                if (ad.networkName?.contains(YSO_NETWORK_NAME, ignoreCase = true) == true) {
                    it.makeAdViewContentsTransparent()
                }
                it.invokeAdShownCallback()
            }
        }

        override fun onAdClicked(ad: MaxAd) {
            adapter.get()?.invokeAdClicked()
        }

        /**
         * Expand, collapse and hide events are ignored for banners.
         */
        override fun onAdExpanded(ad: MaxAd) {
        }

        override fun onAdCollapsed(ad: MaxAd) {
        }

        override fun onAdHidden(ad: MaxAd) {
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger().debug(
                "ApplovinMediation: Ad load for banner failed with ${error.message}." +
                        " Other data being: " +
                        " error code - ${error.code}" +
                        "  mediated network error code - ${error.mediatedNetworkErrorCode}" +
                        "  mediated network error message - ${error.mediatedNetworkErrorMessage}"
            )
            // The MAX code and message are turned into the adapter's own error type; nothing is
            // reported if the adapter has been collected.
            adapter.get()?.invokeAdLoadFailed(ApplovinMediationErrorMapper.mapError(error.code, error.message))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger().debug("ApplovinMediation: Ad show for banner failed with ${error.message}")
            // Uses the separate show-error mapping, not the load-error mapping.
            adapter.get()?.invokeAdShowFailed(ApplovinMediationErrorMapper.mapShowError(error.code, error.message))
        }
    }
    companion object {
        /**
         * Compared case-insensitively as a substring of the MAX network name in onAdDisplayed.
         */
        private const val YSO_NETWORK_NAME = "YSO"
    }

}
