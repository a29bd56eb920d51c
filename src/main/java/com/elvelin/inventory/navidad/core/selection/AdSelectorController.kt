/*
 * Runs selection for one ad unit. It awaits the config, finds the unit's entry, and hands it to
 * the yield optimizer together with the storage it owns. It then answers the load callback from
 * what storage holds. Setters keep the activity, banner size, custom parameters and auto-load
 * listener for later selections. onLoadNextAd reruns a selection with the last activity and
 * callback. Show, close and revenue events go to the yield optimizer, keyed by the adapter's
 * provider id.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.callbackParams
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SelectionCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdSelectorController
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.DefaultYieldOptimizer
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import java.math.BigDecimal
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The selector of one ad unit, whatever its type. It owns the unit's yield optimizer and storage:
 * a selection asks the config for the unit, lets the yield optimizer load into storage, and
 * reports the stored ad (or why there is none). Show events go on to the yield optimizer.
 */
internal class AdSelectorController(
    private val adUnit: AdUnits,
    private val yieldOptimizer: DefaultYieldOptimizer,
    private val adStorageController: AdStorageController,
    private val appLifecycleProvider: AppLifecycleProvider,
    private val appServices: Provider<AppServices>,
    private val appScope: CoroutineScope,
) : BannerAdSelectorController {

    /**
     * These fields are written by setters and read from coroutines on other threads, hence
     * volatile; each stays null if its setter is never called.
     */
    @Volatile private var autoLoadListener: ((Boolean) -> Unit)? = null
    @Volatile private var activity: Activity? = null
    @Volatile private var adSize: A11BannerAdSize? = null
    @Volatile private var customParameters: Map<String, Any?>? = null
    @Volatile private var lastCallback: O7AdsLoadCallback? = null

    override fun setAutoLoadListener(listener: (Boolean) -> Unit) {
        autoLoadListener = listener
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setAdSize(adSize: A11BannerAdSize) {
        this.adSize = adSize
    }

    override fun setCustomParameters(customParameters: Map<String, Any?>?) {
        this.customParameters = customParameters
    }

    override suspend fun startSelectionWhenAppInStartedState(activity: Activity, callback: O7AdsLoadCallback) {
        appLifecycleProvider.awaitStarted()
        startSelection(activity, callback)
    }

    override suspend fun startSelection(activity: Activity, callback: O7AdsLoadCallback) {
        // Stored before anything can fail, so onLoadNextAd can retry with this callback even after
        // a failed selection.
        lastCallback = callback
        val services = appServices.get()
        val config = when (val result = services.configService.getOrFetchConfig()) {
            is SiriusResult.Success -> result.value
            is SiriusResult.Failure -> return callback.onAdLoadFailed(result.error)
        }
        // The unit is matched by id; a config without it fails the load with AD_UNIT_UNKNOWN.
        val unitConfig = config.serializedConfigAdUnits.firstOrNull { it.adUnit.id == adUnit.id }
            ?: return callback.onAdLoadFailed(SiriusError(SelectionCode.AD_UNIT_UNKNOWN))
        // The listener hears the unit's autoLoad flag on every selection that finds the unit.
        autoLoadListener?.invoke(unitConfig.autoLoad)
        // Read once, so the publisher config and the selector context get the same map even if
        // setCustomParameters runs meanwhile.
        val parameters = customParameters
        val result = yieldOptimizer.startSelection(
            activity = activity,
            adUnit = unitConfig,
            config = unitConfig.yieldOptimizerConfig,
            adUnitConfig = NavidAdConfig.AdUnitConfig(unitConfig),
            publisherAdConfig = PublisherAdConfig(adSize, parameters),
            adStorageController = adStorageController,
            appServices = services,
            selectorControllerContext = SelectorControllerContext(parameters),
        )
        log("selection of $adUnit: $result")
        // Success is judged by storage, not by result: any stored ad is reported as loaded, and an
        // empty storage turns result into a failure code.
        val adapter = adStorageController.peekAd()
        if (adapter == null) {
            callback.onAdLoadFailed(SiriusError(result.toSelectionCode()))
        } else {
            callback.onAdLoaded(adapter.adInfo, adapter.callbackParams())
        }
    }

    override fun onAdShowRequested() = yieldOptimizer.notifyShowRequested()

    override fun onAdShown(adapter: AdAdapter) = yieldOptimizer.notifyAdShown(adapter.adProviderId)

    override fun onAdClosed(adapter: AdAdapter) = yieldOptimizer.notifyAdClosed(adapter.adProviderId)

    override fun onAdRevenue(adapter: AdAdapter, revenue: BigDecimal) =
        yieldOptimizer.notifyAdRevenue(adapter.adProviderId, revenue)

    /** Loads the next ad with the last activity and callback, once the app is started. */
    override fun onLoadNextAd() {
        // Uses the activity from setActivity, not one passed to startSelection; if either the
        // activity or the callback is missing, nothing is loaded.
        val activity = activity ?: return
        val callback = lastCallback ?: return
        // Launched in appScope so the caller does not wait; the load waits until the app reaches
        // the started state.
        appScope.launch { startSelectionWhenAppInStartedState(activity, callback) }
    }

    /**
     * Exhaustive mapping to the error reported when storage is empty after selection.
     */
    private fun AdSelectorResults.toSelectionCode(): SelectionCode = when (this) {
        AdSelectorResults.NO_ADAPTERS -> SelectionCode.NO_ADAPTERS
        AdSelectorResults.INVALID_CONFIG -> SelectionCode.INVALID_CONFIG
        AdSelectorResults.FINISHED_INTERRUPTED -> SelectionCode.INTERRUPTED
        // AD_LOADED with empty storage: the ad was taken meanwhile.
        AdSelectorResults.AD_LOADED, AdSelectorResults.NO_FILL -> SelectionCode.NO_FILL
    }

    private fun log(message: String) {
        Timber.internal("selection").d(message)
    }
}
