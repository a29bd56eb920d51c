/*
 * Binds one ad unit's public load and show calls to the selector and the display, and relays each
 * outcome back as a listener call. load emits a telemetry event, hands the activity and a snapshot
 * of customParameters to the selector controller, then starts selection in appScope with
 * o7LoadCallback. show hands over the activity and calls the subclass's display with
 * o7ShowCallback. Each callback maps the internal error to its public form, emits an event and
 * logs before it posts a hook. Subclasses supply only display and the hook bodies.
 */
package com.elvelin.inventory.navidad.ads

import android.app.Activity
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdSelectorController
import com.elvelin.inventory.navidad.ads.util.toApiLoadFailReason
import com.elvelin.inventory.navidad.ads.util.toApiShowFailReason
import com.elvelin.inventory.navidad.ads.util.toLoadError
import com.elvelin.inventory.navidad.ads.util.toShowError
import com.elvelin.inventory.navidad.core.yieldoptimizer.getFloorPrice
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.ShowError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The interstitial, rewarded and MREC units, in BannerAdUnit's image: loads go through the
 * selector controller and shows through the unit's display. Results go to telemetry and then to
 * the listener [L] on mainDispatcher; while no listener is set, events are dropped.
 */
internal abstract class BaseAdUnit<L : Any>(
    final override val adUnit: AdUnits,
    private val selectorController: BannerAdSelectorController,
    private val appScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val lifecycleTelemetry: LifecycleTelemetryService,
    private val logPrefix: String,
) : AdType {

    /**
     * Read at each load: its floor price goes into the load event and a copy goes to the selector,
     * so a change after load() returns only affects the next load.
     */
    var customParameters: Map<String, Any> = emptyMap()

    /**
     * May stay unset; events posted before it is set are dropped, not queued, and setting it later
     * does not replay them.
     */
    lateinit var listener: L

    /**
     * Each hook runs only through notifyListener, with the listener as receiver; a subclass maps
     * it to its own listener's method.
     */
    protected abstract fun L.loaded(adInfo: AdInfo)
    protected abstract fun L.loadFailed(error: LoadError)
    protected abstract fun L.shown(adInfo: AdInfo)
    protected abstract fun L.showFailed(adInfo: AdInfo?, error: ShowError)
    protected abstract fun L.clicked(adInfo: AdInfo)
    protected abstract fun L.revenue(adInfo: AdInfo)
    /**
     * These two do nothing unless overridden, so a unit whose listener has no such method can
     * ignore them.
     */
    protected open fun L.dismissed(adInfo: AdInfo) {}
    protected open fun L.completed(adInfo: AdInfo) {}

    /** Shows the stored ad through the unit's display. */
    protected abstract fun display(activity: Activity, callback: O7AdsShowCallback)

    /**
     * Each event gets its own launch in appScope, so the hook runs on mainDispatcher whatever
     * thread the callback came from.
     */
    private fun notifyListener(notify: L.() -> Unit) {
        // The listener is read when the coroutine runs, not at call time. While no listener is
        // set, the event is dropped.
        appScope.launch(mainDispatcher) { if (::listener.isInitialized) listener.notify() }
    }

    /**
     * Returns at once; the result arrives later through o7LoadCallback. The floor is null when
     * getFloorPrice finds none.
     */
    fun load(activity: Activity) {
        emit("api-ad-load", floorPrice = customParameters.getFloorPrice()?.toDouble())
        log("load()")
        // Activity and parameters are set before the launch because the selector reads them when
        // selection starts.
        selectorController.setActivity(activity)
        // A copy, so changes to customParameters after this call do not affect this load.
        selectorController.setCustomParameters(customParameters.toMap())
        // The launch uses appScope's own context, not mainDispatcher, and waits for the started
        // state.
        appScope.launch { selectorController.startSelectionWhenAppInStartedState(activity, o7LoadCallback) }
    }

    /**
     * No telemetry event here; events come only from o7ShowCallback.
     */
    fun show(activity: Activity) {
        log("show()")
        selectorController.setActivity(activity)
        display(activity, o7ShowCallback)
    }

    /**
     * One callback object serves every load of this unit.
     */
    private val o7LoadCallback: O7AdsLoadCallback = object : O7AdsLoadCallback {
        override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
            emit("api-ad-loaded", adInfo, params, loadSuccessful = true)
            log("onAdLoaded adInfo=$adInfo")
            notifyListener { loaded(adInfo) }
        }

        override fun onAdLoadFailed(error: SiriusError) {
            // The event gets the code's id, while the listener gets the mapped LoadError: for
            // example SelectionCode.NO_FILL becomes NO_FILL, a ConfigCode other than
            // INVALID_HOST_URL becomes CONFIG_UNAVAILABLE, and any unlisted code becomes
            // INTERNAL_ERROR.
            emit("api-ad-load-failed", failReason = error.toApiLoadFailReason())
            val loadError = error.toLoadError()
            log("onAdLoadFailed error=$loadError")
            notifyListener { loadFailed(loadError) }
        }
    }

    /**
     * Will-show, offline clicks, expand and collapse reach no listener hook; dismiss and complete
     * reach the listener with no telemetry event.
     */
    private val o7ShowCallback: O7AdsShowCallback = object : O7AdsShowCallback {
        override fun onAdWillShow(adInfo: AdInfo) = logInternalV("onAdWillShow adInfo=$adInfo")

        override fun onAdShown(adInfo: AdInfo, params: AdCallbackParams) {
            emit("api-ad-shown-callback", adInfo, params, loadSuccessful = true)
            log("onAdShown adInfo=$adInfo")
            notifyListener { shown(adInfo) }
        }

        // adInfo may be null; the listener gets NOT_READY only for ShowCode.NOT_READY and
        // SHOW_FAILED for any other code.
        override fun onAdShowFailed(adInfo: AdInfo?, error: SiriusError, params: AdCallbackParams) {
            emit("api-ad-show-failed", adInfo, params, failReason = error.toApiShowFailReason(), loadSuccessful = true)
            val showError = error.toShowError()
            log("onAdShowFailed adInfo=$adInfo error=$showError")
            notifyListener { showFailed(adInfo, showError) }
        }

        override fun onAdDismissed(adInfo: AdInfo, params: AdCallbackParams) {
            log("onAdDismissed adInfo=$adInfo")
            notifyListener { dismissed(adInfo) }
        }

        override fun onAdClicked(adInfo: AdInfo, params: AdCallbackParams) {
            emit("api-ad-clicked", adInfo, params)
            log("onAdClicked adInfo=$adInfo")
            notifyListener { clicked(adInfo) }
        }

        override fun onOfflineAdClicked(adUnits: AdUnits) = logInternalV("onOfflineAdClicked")

        override fun onAdExpanded(adInfo: AdInfo, params: AdCallbackParams) = emit("api-ad-expanded", adInfo, params)

        override fun onAdCollapsed(adInfo: AdInfo, params: AdCallbackParams) = emit("api-ad-collapsed", adInfo, params)

        override fun onAdRevenue(adInfo: AdInfo, params: AdCallbackParams) {
            // Revenue without an impression value only logs a warning.
            if (adInfo.adImpressionValue == null) {
                Timber.client("api").w("$logPrefix $adUnit onAdRevenue adImpressionValue is null!")
                return
            }
            emit("api-ad-revenue", adInfo, params, loadSuccessful = true)
            log("onAdRevenue adInfo=$adInfo")
            notifyListener { revenue(adInfo) }
        }

        override fun onAdCompleted(adInfo: AdInfo, params: AdCallbackParams) {
            log("onAdCompleted adInfo=$adInfo")
            notifyListener { completed(adInfo) }
        }
    }

    /**
     * Every field but eventType defaults to null; selectionId and cacherId come from params, so
     * the load event, which has none, carries neither.
     */
    private fun emit(
        eventType: String,
        adInfo: AdInfo? = null,
        params: AdCallbackParams? = null,
        floorPrice: Double? = null,
        failReason: String? = null,
        loadSuccessful: Boolean? = null,
    ) = lifecycleTelemetry.emit(
        apiLifecycleEvent(
            eventType = eventType,
            adUnit = adUnit,
            adInfo = adInfo,
            floorPrice = floorPrice,
            failReason = failReason,
            loadSuccessful = loadSuccessful,
            selectionId = params?.selectionId,
            cacherId = params?.cacherId,
        )
    )

    private fun log(log: String) {
        // Every message carries the adUnit so output from several units can be told apart.
        Timber.client("api").d("$logPrefix $adUnit $log")
    }

    /**
     * Verbose, on the internal logger; used for callbacks that never reach the listener.
     */
    private fun logInternalV(log: String) {
        Timber.internal("api").v("$logPrefix $adUnit $log")
    }
}
