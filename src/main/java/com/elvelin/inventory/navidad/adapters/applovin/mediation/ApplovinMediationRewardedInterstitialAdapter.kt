/*
 * Adapts an AppLovin MAX interstitial to the rewarded ad adapter base. loadAd logs the
 * tail-mediation scores and applies privacy settings. On the task scope it then waits for any
 * pending proxy init, initializes mediation and starts a load whose listener holds the adapter
 * only weakly. InterstitialListener turns MAX callbacks into the adapter's invoke* events and, on
 * load, fills the score, the parameters map and the request context. The interstitial field is set
 * asynchronously, so showAd and cleanupAdapter must cope with it still being null.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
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

class ApplovinMediationRewardedInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator
) : RewardedBaseAdAdapter(
    creationContext,
    appServices,
    adAdapterCallbackDispatcher
) {
    /**
     * Used twice: passed into the mediation init data and reported as ibaAdapter in the filter
     * context.
     */
    private val isIba = creationContext.common.isIba
    /**
     * Stays null until the coroutine in loadAd finishes loadInterstitial; every use goes through a
     * safe call or the proxy.
     */
    private var interstitial: MaxInterstitialAd? = null
    private val placements: ApplovinPlacementData =
        ApplovinPlacementData.makeFrom(creationContext.common.placements)
    /**
     * Filled only in onAdLoaded; getCallbackParameters returns this same map rather than a
     * snapshot.
     */
    private val parameters = mutableMapOf<String, String>()

    /**
     * Only an explicit true disables the adapter; false or an unknown (null) child-directed flag
     * leaves it enabled.
     */
    override val disabled: AdAdapter.DisableReason? get() =
        if (appServices.privacyService.isChildDirected == true) AdAdapter.DisableReason.CHILD_DIRECTED else null


    override fun cleanupAdapter() {
        interstitial?.destroy()
    }

    override fun loadAd(activity: Activity) {
        setMaxAdapter(true)
        // Example: a score of 2.0 with factor 0.8 gives 1.6 before formatting, and a missing
        // factor counts as 1.0. A missing score leaves requestScore null, and it is only logged.
        val requestScore =
            requestContext?.nonZeroTailMediationScore?.let {
                val factor = requestContext?.tailMediationAdjustmentFactor ?: 1.0
                val adjustedScore = it * factor
                DoubleFormatting.parseToDefaultScale(adjustedScore)
            }
        val factor = requestContext?.tailMediationAdjustmentFactor
        val partner = requestContext?.tailMediationPartner
        val originalScore = requestContext?.nonZeroTailMediationScore?.let {
            DoubleFormatting.parseToDefaultScale(it)
        }
        logger().debug("ApplovinMediation: Score for rewarded interstitial ad -  | TM Adjusted score: $requestScore | TM Adjustment factor: $factor | TM Partner: $partner | TM Score: $originalScore")

        // Runs synchronously before the coroutine is launched, so it happens before mediation init
        // and the load.
        applovinIbaConfigurator.setApplovinPrivacy(appServices = appServices)

        taskExecutorService.scope.launch {
            // If no init is pending (null), the coroutine continues at once.
            ApplovinMediationProxy.waitForInitToFinish?.await()

            val initData = ApplovinData.Init(
                sdkKey = placements.sdkKey,
                activity = activity,
                isIba = isIba,
                adNetworkName = adNetworkName,
                appServices = appServices
            )

            ApplovinMediationProxy.initializeMediation(initData)
            // Until this call returns, showAd finds no interstitial and reports AD_NOT_READY.
            interstitial = ApplovinMediationProxy.loadInterstitial(
                activity = activity,
                requestContext = requestContext,
                adUnitData = placements,
                listener = InterstitialListener(adapter = WeakReference(this@ApplovinMediationRewardedInterstitialAdapter))
            ).apply {
                // Each revenue event replaces the request context's revenue data, the one from
                // onAdLoaded included.
                setRevenueListener {
                    requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(
                        maxAd = it
                    ))
                }
            }
        }
    }

    override fun showAd(activity: Activity) {
        // Compared with true, so a null answer from the proxy counts as not ready.
        if (ApplovinMediationProxy.isAdReady(interstitial) == true) {
            // Reported before the proxy show call; the later onAdDisplayed callback separately
            // calls invokeAdShownCallback.
            invokeAdShown()
            ApplovinMediationProxy.showAd(interstitial)
        } else invokeAdShowFailed(
            AdShowError(
                error = AdAdapterShowErrors.AD_NOT_READY,
                message = "Applovin mediation ad not ready"
            )
        )
    }

    override val filterContext: AdapterFilterContext
        get() = adapterFilterContext {
            staticIntegration = true
            adapterIbaStatus = ApplovinIbaConfigurator.ibaStatus
            ibaAdapter = isIba
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
            storageCount = this@ApplovinMediationRewardedInterstitialAdapter.storageCount
            // With a cap of 1, the filter sees this adapter as holding at most one stored ad.
            storageCap = 1
        }

    override fun getCallbackParameters(): Map<String, String> = parameters

    /**
     * The weak reference keeps the SDK-held listener from keeping the adapter alive. Once the
     * adapter is collected, each callback still logs but changes nothing.
     */
    class InterstitialListener(private val adapter: WeakReference<ApplovinMediationRewardedInterstitialAdapter>) :
        MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            with(ad) {
                logger().debug(
                    "ApplovinMediation: Successfully loaded rewarded interstitial ad from $networkName " +
                            "other data from this ad are following: " +
                            " format - $format " +
                            " size - $size " +
                            " network placement - $networkPlacement " +
                            " placement - $placement " +
                            " creative id - $creativeId " +
                            " ad review creative id - $adReviewCreativeId " +
                            " revenue - ${DoubleFormatting.parseRevenueString(revenue)} " +
                            " revenue precision - $revenuePrecision " +
                            " display name - $dspName " +
                            " display id - $dspId"
                )
            }
            adapter.get()?.run {
                // Positive revenue is scaled by 1000, so 0.0025 gives a score of 2.5; zero or
                // negative revenue leaves the score null.
                score = ad.revenue.takeIf { it > 0.0 }?.let {
                    it * 1000
                }
                parameters["revenuePartner"] = ad.networkName
                // Revenue is stored as a formatted string for callbacks and at high precision on
                // the request context.
                parameters["revenue"] = DoubleFormatting.parseRevenueString(ad.revenue)
                parameters["revenuePrecision"] = ad.revenuePrecision.toString()

                requestContext?.tailMediationPartner = ad.networkName
                requestContext?.tailMediationPricePrecision = ad.revenuePrecision
                requestContext?.tailMediationRevenue =
                    DoubleFormatting.parseToHighPrecision(ad.revenue)
                requestContext?.tailMediationCreativeId = ad.creativeId
                requestContext?.setRevenueData(
                    ApplovinMediationProxy.mapImpressionToRevenueData(ad))
                // Called last, so the score, parameters and request context are all set before the
                // load is signalled.
                invokeAdLoaded()
            }
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            with(error) {
                logger().debug(
                    "ApplovinMediation: Ad load for rewarded interstitial failed with $message. " +
                            "Other data being: " +
                            " error code - $code " +
                            " mediated network error code - $mediatedNetworkErrorCode " +
                            " mediated network error message - $mediatedNetworkErrorMessage"
                )
            }
            // The MAX code and message are mapped to the adapter's load error; if the adapter is
            // gone, nothing is reported.
            adapter.get()?.run {
                invokeAdLoadFailed(
                    ApplovinMediationErrorMapper.mapError(
                        applovinErrorCode = error.code,
                        applovinErrorMessage = error.message
                    )
                )
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger().debug("ApplovinMediation: Ad show for rewarded interstitial failed with ${error.message}")
            // Uses the show-specific mapper, so failures during display come out as show errors
            // rather than load errors.
            adapter.get()?.invokeAdShowFailed(
                ApplovinMediationErrorMapper.mapShowError(
                    applovinErrorCode = error.code,
                    applovinErrorMessage = error.message
                )
            )
        }

        override fun onAdClicked(ad: MaxAd) {
            adapter.get()?.invokeAdClicked()
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adapter.get()?.invokeAdShownCallback()
        }

        override fun onAdHidden(ad: MaxAd) {
            // Completion is reported before the dismissal, and each step looks up the adapter
            // reference again.
            adapter.get()?.invokeAdCompleted()

            // The dismissal is marked as initiated by the ad because it comes from the SDK's
            // hidden callback.
            adapter.get()?.invokeAdDismissed(initiatedByAd = true)
        }
    }
}
