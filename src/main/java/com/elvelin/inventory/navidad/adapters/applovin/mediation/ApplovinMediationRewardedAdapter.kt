/*
 * Adapts an AppLovin MAX rewarded ad to the rewarded base adapter. loadAd waits for any pending
 * mediation init, initializes mediation with this placement's SDK key, then asks the proxy to load
 * a MaxRewardedAd, which it keeps in rewarded. The listener reaches the adapter only through a
 * WeakReference, so SDK callbacks that arrive after the adapter is collected are dropped. While
 * the adapter is alive, callbacks copy revenue, network and creative data into score, the callback
 * parameters and the request context, and forward each event through the base class invoke
 * methods. showAd depends on the load coroutine having assigned rewarded, and cleanupAdapter
 * destroys it.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinIbaConfigurator
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.ads.rewarded.RewardedBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.core.common.DoubleFormatting
import com.elvelin.inventory.navidad.logging.logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class ApplovinMediationRewardedAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator
) : RewardedBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {

    /**
     * Set only as the last step of the load coroutine, so until loadRewarded returns, showAd
     * passes null to isAdReady and cleanupAdapter does nothing.
     */
    private var rewarded: MaxRewardedAd? = null
    private val isIba = creationContext.common.isIba

    private val placements = ApplovinPlacementData.makeFrom(creationContext.common.placements)

    /**
     * Filled by the listener's onAdLoaded and returned as the same map by getCallbackParameters; a
     * later load overwrites the three keys rather than clearing the map.
     */
    private val parameters = mutableMapOf<String, String>()

    override val disabled: AdAdapter.DisableReason?
        get() {
            // Comparing with true means a null child-directed flag leaves the adapter enabled; the
            // value is recomputed on every read.
            return if (appServices.privacyService.isChildDirected == true) {
                AdAdapter.DisableReason.CHILD_DIRECTED
            } else {
                null
            }
        }

    override fun cleanupAdapter() {
        // Only destroys the ad; the field keeps its reference afterwards.
        rewarded?.destroy()
    }

    override fun loadAd(activity: Activity) {
        setMaxAdapter(true)

        // Adjusted score is the non-zero tail mediation score times the adjustment factor, with
        // the factor defaulting to 1.0: a score of 2.0 and a factor of 0.8 log 1.6, and a score of
        // 2.0 with no factor logs 2.0.
        logger().debug("ApplovinMediation: Score for rewarded ad -  | TM Adjusted score: ${requestContext?.nonZeroTailMediationScore?.times(requestContext?.tailMediationAdjustmentFactor ?: 1.0)?.let {DoubleFormatting.parseToDefaultScale(
            it
        )} } | TM Adjustment factor: ${requestContext?.tailMediationAdjustmentFactor} | TM Partner: ${requestContext?.tailMediationPartner} | TM Score: ${requestContext?.nonZeroTailMediationScore?.let {DoubleFormatting.parseToDefaultScale(
            it
        )} }")

        // Privacy is applied synchronously before the coroutine is launched, so it is set before
        // mediation init and the load request.
        applovinIbaConfigurator.setApplovinPrivacy(appServices)

        taskExecutorService.scope.launch {
            // The safe call skips waiting when no init is pending, so init starts at once.
            ApplovinMediationProxy.waitForInitToFinish?.await()

            ApplovinMediationProxy.initializeMediation(
                ApplovinData.Init(
                    sdkKey = placements.sdkKey,
                    activity = activity,
                    isIba = isIba,
                    adNetworkName = adNetworkName,
                    appServices = appServices
                )
            )


            val ad = ApplovinMediationProxy.loadRewarded(
                activity,
                requestContext,
                placements,
                RewardedListener(WeakReference(this@ApplovinMediationRewardedAdapter))
            )

            // Updates revenue data again at impression time, on top of the copy made in
            // onAdLoaded.
            ad.setRevenueListener { revenueAd ->
                requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(revenueAd))
            }
            rewarded = ad
        }
    }

    override fun showAd(activity: Activity) {
        // Any result other than true reports AD_NOT_READY and never reaches the proxy's show call.
        when (ApplovinMediationProxy.isAdReady(rewarded)) {
            true -> {
                // The shown event is sent before the proxy's show call; the SDK's later display
                // callback sends invokeAdShownCallback separately.
                invokeAdShown()
                ApplovinMediationProxy.showAd(rewarded)
            }
            else -> invokeAdShowFailed(
                AdShowError(AdAdapterShowErrors.AD_NOT_READY, "Applovin mediation ad not ready")
            )
        }
    }

    override val filterContext: AdapterFilterContext
        get() = adapterFilterContext {
            staticIntegration = true
            adapterIbaStatus = ApplovinIbaConfigurator.ibaStatus
            ibaAdapter = isIba
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
            // The qualified this picks the adapter's count instead of the builder's property with
            // the same name.
            storageCount = this@ApplovinMediationRewardedAdapter.storageCount
            storageCap = 1
        }

    override fun getCallbackParameters(): Map<String, String> {
        return parameters
    }

    /**
     * Maps MAX callbacks onto the adapter's invoke methods; each one is a no-op once the referent
     * is gone.
     */
    class RewardedListener(private val adapter: WeakReference<ApplovinMediationRewardedAdapter>) : MaxRewardedAdListener {

        override fun onAdLoaded(ad: MaxAd) {
            logger().debug(
                "ApplovinMediation: Successfully loaded rewarded ad from ${ad.networkName} " +
                    "other data from this ad are following: " +
                    " format - ${ad.format} " +
                    " size - ${ad.size} " +
                    " network placement - ${ad.networkPlacement} " +
                    " placement - ${ad.placement} " +
                    " creative id - ${ad.creativeId} " +
                    " ad review creative id - ${ad.adReviewCreativeId} " +
                    " revenue - ${DoubleFormatting.parseRevenueString(ad.revenue)} " +
                    " revenue precision - ${ad.revenuePrecision} " +
                    " display name - ${ad.dspName}" +
                    "display id - ${ad.dspId}"
            )

            // If the adapter has been collected, the whole block is skipped, including
            // invokeAdLoaded. A revenue of 0.0025 gives a score of 2.5.
            adapter.get()?.apply {
                // Per-impression revenue scaled by 1000; no score when revenue is not positive
                score = if (ad.revenue > 0) ad.revenue * 1000 else null

                parameters["revenuePartner"] = ad.networkName
                parameters["revenue"] = DoubleFormatting.parseRevenueString(ad.revenue)
                parameters["revenuePrecision"] = ad.revenuePrecision.toString()

                // These fields hold the partner, precision, revenue and creative id of the filled
                // ad for the rest of the request.
                requestContext?.tailMediationPartner = ad.networkName
                requestContext?.tailMediationPricePrecision = ad.revenuePrecision
                requestContext?.tailMediationRevenue = DoubleFormatting.parseToHighPrecision(ad.revenue)
                requestContext?.tailMediationCreativeId = ad.creativeId
                requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(ad))

                invokeAdLoaded()
            }
        }

        override fun onAdClicked(ad: MaxAd) {
            adapter.get()?.invokeAdClicked()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger().debug("ApplovinMediation: Ad load for rewarded failed with ${error.message}")
            // Load errors are mapped from the MAX code and message into the adapter's error type
            // before being reported.
            adapter.get()?.invokeAdLoadFailed(ApplovinMediationErrorMapper.mapError(error.code, error.message))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger().debug("ApplovinMediation: Ad load for rewarded failed with ${error.message}. " +
                "Other data being: " +
                " error code - ${error.code} " +
                " mediated network error code - ${error.mediatedNetworkErrorCode} " +
                " mediated network error message - ${error.mediatedNetworkErrorMessage}"
            )
            adapter.get()?.invokeAdShowFailed(ApplovinMediationErrorMapper.mapShowError(error.code, error.message))
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            // A granted reward is reported as completion; the reward's contents are not used.
            adapter.get()?.invokeAdCompleted()
        }

        override fun onAdHidden(ad: MaxAd) {
            // Dismissal is always reported with true.
            adapter.get()?.invokeAdDismissed(true)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adapter.get()?.invokeAdShownCallback()
        }

    }
}
