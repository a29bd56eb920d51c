/*
 * Loads and shows an AppLovin MAX interstitial through ApplovinMediationProxy, and turns the SDK's
 * listener callbacks into the base adapter's invoke callbacks. loadAd applies privacy settings,
 * then in a coroutine waits for any pending SDK start, initialises mediation, loads the ad and
 * stores it in interstitial. showAd works only after that field is set and the proxy reports the
 * ad ready. On load, InterstitialListener copies revenue, partner and creative data into score,
 * parameters and requestContext, and getCallbackParameters later returns those parameters. The
 * listener holds the adapter weakly, so callbacks that arrive after the adapter is gone are
 * dropped.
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
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.common.DoubleFormatting
import com.elvelin.inventory.navidad.logging.logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class ApplovinMediationInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator,
) : InterstitialBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {

    /**
     * Stays null until the load coroutine assigns it, and showAd only shows an ad when isAdReady
     * returns true for this value.
     */
    private var interstitial: MaxInterstitialAd? = null

    private val isIba = creationContext.common.isIba

    private val placements = ApplovinPlacementData.makeFrom(creationContext.common.placements)

    /**
     * Only onAdLoaded fills this map, with the keys revenuePartner, revenue and revenuePrecision.
     * getCallbackParameters returns it directly, so callers see every later write.
     */
    private val parameters: MutableMap<String, String> = LinkedHashMap()

    /**
     * Only an explicit true disables the adapter; a null or false child-directed flag leaves it
     * enabled.
     */
    override val disabled: AdAdapter.DisableReason?
        get() = if (appServices.privacyService.isChildDirected == true) {
            AdAdapter.DisableReason.CHILD_DIRECTED
        } else null

    /**
     * Destroys the SDK ad but leaves the field pointing at it.
     */
    override fun cleanupAdapter() {
        interstitial?.destroy()
    }

    override fun loadAd(activity: Activity) {
        setMaxAdapter(true)
        // The adjusted score is the non-zero score times the factor, with the factor defaulting to
        // 1.0 when null. For example, a score of 2.0 with a factor of 1.5 logs 3.0 after scaling,
        // and a null score logs null.
        logger().debug("ApplovinMediation: Score for interstitial ad - " +
                        " | " +
                        "TM Adjusted score: ${requestContext?.nonZeroTailMediationScore?.times(requestContext?.tailMediationAdjustmentFactor ?: 1.0)
                            ?.let { DoubleFormatting.parseToDefaultScale(it) }} | " +
                        "TM Adjustment factor: ${requestContext?.tailMediationAdjustmentFactor} | " +
                        "TM Partner: ${requestContext?.tailMediationPartner} | " +
                        "TM Score: ${requestContext?.nonZeroTailMediationScore?.let { DoubleFormatting.parseToDefaultScale(it) }}")
        // Privacy is applied synchronously, before the coroutine starts, so it is in place before
        // mediation is initialised and the ad loads.
        applovinIbaConfigurator.setApplovinPrivacy(appServices)
        // loadAd returns at once, and the load result arrives later through InterstitialListener.
        taskExecutorService.scope.launch {
            // Wait for any pending SDK initialisation before initialising mediation and loading
            ApplovinMediationProxy.waitForInitToFinish?.await()
            ApplovinMediationProxy.initializeMediation(ApplovinData.Init(placements.sdkKey, activity, isIba, adNetworkName, appServices))
            // The listener gets only a weak reference, so an SDK that keeps the listener does not
            // keep this adapter reachable.
            val maxInterstitial = ApplovinMediationProxy.loadInterstitial(
                activity,
                requestContext,
                placements,
                InterstitialListener(WeakReference(this@ApplovinMediationInterstitialAdapter)),
            )
            // Each impression's revenue data replaces the data written in onAdLoaded.
            maxInterstitial.setRevenueListener {
                requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(it))
            }
            // The field is assigned only after the listener and the revenue listener are attached.
            interstitial = maxInterstitial
        }
    }

    override fun showAd(activity: Activity) {
        // The comparison with true treats a null readiness result the same as not ready.
        if (ApplovinMediationProxy.isAdReady(interstitial) == true) {
            // The shown callback fires before the SDK show call, and onAdDisplayed later reports
            // the display separately through invokeAdShownCallback.
            invokeAdShown()
            ApplovinMediationProxy.showAd(interstitial)
        } else {
            invokeAdShowFailed(AdShowError(AdAdapterShowErrors.AD_NOT_READY, "Applovin mediation ad not ready"))
        }
    }

    /**
     * A new context is built on each access, and the storage cap is fixed at 1 against the current
     * storageCount.
     */
    override val filterContext: SampleAdapterFilterContext get() {
        return SampleAdapterFilterContext.Builder()
            .isStaticIntegration(true)
            .adapterIbaStatus(ApplovinIbaConfigurator.ibaStatus)
            .isIbaAdapter(isIba)
            .networkName(adNetworkName)
            .adUnit(creationContext.common.adUnit.id)
            .storageCount(storageCount)
            .storageCap(1)
            .build()
    }

    override fun getCallbackParameters(): Map<String, String> {
        return parameters
    }

    /**
     * Turns MAX SDK events into adapter callbacks, and does nothing once the weakly held adapter
     * has been collected.
     */
    class InterstitialListener(private val adapter: WeakReference<ApplovinMediationInterstitialAdapter>) : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            logger().debug("ApplovinMediation: Successfully loaded interstitial ad from ${ad.networkName} other data from this ad are following: " +
                            " format - ${ad.format} " +
                            " size - ${ad.size} " +
                            " network placement - ${ad.networkPlacement} " +
                            " placement - ${ad.placement} " +
                            " creative id - ${ad.creativeId} " +
                            " ad review creative id - ${ad.adReviewCreativeId} " +
                            " revenue - ${DoubleFormatting.parseRevenueString(ad.revenue)} " +
                            " revenue precision - ${ad.revenuePrecision} " +
                            " display name - ${ad.dspName}" +
                            "display id - ${ad.dspId}")
            adapter.get()?.let {
                // The score is revenue per thousand, so revenue of 0.0025 gives 2.5. Zero or
                // negative revenue leaves the score null.
                it.score = if (ad.revenue > 0.0) ad.revenue * 1000 else null
                it.parameters["revenuePartner"] = ad.networkName
                it.parameters["revenue"] = DoubleFormatting.parseRevenueString(ad.revenue)
                it.parameters["revenuePrecision"] = ad.revenuePrecision.toString()
                it.requestContext?.tailMediationPartner = ad.networkName
                it.requestContext?.tailMediationPricePrecision = ad.revenuePrecision
                // requestContext stores revenue at high precision, while parameters use the
                // revenue string format.
                it.requestContext?.tailMediationRevenue = DoubleFormatting.parseToHighPrecision(ad.revenue)
                it.requestContext?.tailMediationCreativeId = ad.creativeId
                it.requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(ad))
                // Called last so that score, parameters and request context are all filled before
                // load listeners run.
                it.invokeAdLoaded()
            }
        }

        override fun onAdClicked(ad: MaxAd) {
            adapter.get()?.invokeAdClicked()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger().debug("ApplovinMediation: Ad load for interstitial failed with ${error.message}. " +
                    "Other data being: " +
                    " error code - ${error.code}" +
                    "  mediated network error code - ${error.mediatedNetworkErrorCode}" +
                    "  mediated network error message - ${error.mediatedNetworkErrorMessage}")
            // The SDK error code and message are mapped into the adapter's load error type.
            adapter.get()?.invokeAdLoadFailed(ApplovinMediationErrorMapper.mapError(error.code, error.message))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger().debug("ApplovinMediation: Ad show for interstitial failed with ${error.message}")
            adapter.get()?.invokeAdShowFailed(ApplovinMediationErrorMapper.mapShowError(error.code, error.message))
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
