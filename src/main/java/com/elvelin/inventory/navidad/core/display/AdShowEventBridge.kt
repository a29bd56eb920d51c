package com.elvelin.inventory.navidad.core.display

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.callbackParams
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import timber.log.Timber

/**
 * Maps one adapter's show events onto the unit's [O7AdsShowCallback] and the selector's
 * [AdShowLifecycleListener]. AdInfo is read at each event, so revenue data set on impression is
 * included. When the ad is gone (dismissed or failed), [onGone] runs.
 */
internal class AdShowEventBridge(
    private val adapter: AdAdapter,
    private val callback: O7AdsShowCallback,
    private val lifecycleListener: AdShowLifecycleListener,
    private val onGone: () -> Unit,
) : AdShowEventListener {

    private val params = adapter.callbackParams()

    override fun onAdWillShow() = callback.onAdWillShow(adapter.adInfo)

    /** Shown, then revenue when the ad has an impression value. */
    override fun onAdShown() {
        val adInfo = adapter.adInfo
        lifecycleListener.onAdShown(adapter)
        callback.onAdShown(adInfo, params)
        val impressionValue = adInfo.adImpressionValue ?: return
        lifecycleListener.onAdRevenue(adapter, impressionValue.value)
        callback.onAdRevenue(adInfo, params)
    }

    override fun onAdShowFailed(error: AdShowError) {
        Timber.internal("display").w("${adapter.adProviderId} show failed: ${error.error} ${error.message}")
        val code = if (error.error == AdAdapterShowErrors.AD_NOT_READY) ShowCode.NOT_READY else ShowCode.SHOW_FAILED
        callback.onAdShowFailed(adapter.adInfo, SiriusError(code), params)
        lifecycleListener.onAdClosed(adapter)
        onGone()
    }

    override fun onAdClicked() = callback.onAdClicked(adapter.adInfo, params)

    override fun onAdDismissed() {
        callback.onAdDismissed(adapter.adInfo, params)
        lifecycleListener.onAdClosed(adapter)
        onGone()
    }

    override fun onAdCompleted() = callback.onAdCompleted(adapter.adInfo, params)
}

/**
 * Takes the stored ad for a show: tells [lifecycleListener] a show was requested and sends the ad's
 * show events to [callback] through an [AdShowEventBridge] ending in [onGone]. With no stored ad,
 * only onAdShowFailed(null, NOT_READY) is called and null is returned.
 */
internal fun AdStorageController.takeAdForShow(
    callback: O7AdsShowCallback,
    lifecycleListener: AdShowLifecycleListener,
    onGone: (AdAdapter) -> Unit,
): AdAdapter? {
    val adapter = takeAd()
    if (adapter == null) {
        callback.onAdShowFailed(null, SiriusError(ShowCode.NOT_READY), AdCallbackParams(AdCallbackParams.CACHER_SELECTION_ID))
        return null
    }
    lifecycleListener.onAdShowRequested()
    adapter.adAdapterCallbackDispatcher.showListener =
        AdShowEventBridge(adapter, callback, lifecycleListener) { onGone(adapter) }
    return adapter
}
