/*
 * Turns one banner placement into a public ad unit: loading is handed to a selector controller,
 * showing to a display controller, and their callbacks become telemetry events, log lines and
 * calls on the public BannerAdListener. The init block wires the two controllers together: the
 * selector receives the display side's lifecycle events, and every auto-load change it reports is
 * copied into the display controller. load() passes the activity, size and a copy of the custom
 * parameters to the selector, then starts selection in a coroutine whose outcome arrives at
 * o7LoadCallback. show() hands the unit's single host view, which is also the exposed adView, to
 * the display controller with o7ShowCallback. Listener calls are always posted to mainDispatcher.
 * The test-only overloads take caller-supplied callbacks, so they never reach the listener.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import android.app.Activity
import android.content.Context
import android.view.View
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.banners.BannerAdDisplayController
import com.elvelin.inventory.navidad.ads.util.toApiLoadFailReason
import com.elvelin.inventory.navidad.ads.util.toApiShowFailReason
import com.elvelin.inventory.navidad.ads.util.toLoadError
import com.elvelin.inventory.navidad.ads.util.toShowError
import com.elvelin.inventory.navidad.core.yieldoptimizer.getFloorPrice
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.api.BannerAdSize
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class BannerAdUnit(
    override val adUnit: AdUnits,
    private val selectorController: BannerAdSelectorController,
    private val displayController: BannerAdDisplayController,
    appContext: Context,
    private val appScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val lifecycleTelemetry: LifecycleTelemetryService,
) : AdType.Banner {

    /**
     * Only notifyListener reads this, and it checks isInitialized first, so events that arrive
     * before assignment do not throw.
     */
    override lateinit var listener: BannerAdListener
    /**
     * Read at load time for the floor price sent in telemetry, and copied into the selector; later
     * edits only affect the next load.
     */
    override var customParameters: Map<String, Any> = emptyMap()

    /**
     * The setter resizes the host view at once, but the selector only receives the size during
     * load(), so a change made after load() resizes the view without affecting the selection
     * already started.
     */
    override var adSize: BannerAdSize = BannerAdSize.Standard
        set(value) {
            field = value
            _view.applyAdSize(value.toA11Size())
        }

    /**
     * One view per unit, reused for every show(); the test-only show overload can pass a different
     * host view instead.
     */
    private val _view: A11ModalHostView = A11ModalHostView(appContext)
    override val adView: View = _view

    init {
        // A property initializer does not run the custom setter, so the default Standard size must
        // be applied to the view here.
        _view.applyAdSize(adSize.toA11Size())
        // The selector doubles as the display controller's AdShowLifecycleListener, so show-side
        // lifecycle events reach the selector directly.
        displayController.adShowLifecycleListener = selectorController
        // Each value the selector reports is mirrored into displayController.autoLoad, keeping
        // both controllers on the same setting.
        selectorController.setAutoLoadListener {
            displayController.autoLoad = it
        }
    }

    /**
     * Every listener call runs later, in a coroutine on mainDispatcher, so it never runs inside
     * the controller callback that triggered it.
     */
    private fun notifyListener(notify: BannerAdListener.() -> Unit) {
        // The listener is read when the coroutine runs, not at call time. While no listener is set
        // then, the event is dropped.
        appScope.launch(mainDispatcher) { if (::listener.isInitialized) listener.notify() }
    }

    override fun load(activity: Activity) {
        // The floor price comes from customParameters; when getFloorPrice returns null the event
        // carries a null floor price.
        lifecycleTelemetry.emit(
            apiLifecycleEvent(
                eventType = "api-ad-load",
                adUnit = adUnit,
                floorPrice = customParameters.getFloorPrice()?.toDouble()
            )
        )
        log("load()")
        // Activity, size and parameters are set on the selector before the selection coroutine is
        // launched.
        selectorController.setActivity(activity)
        selectorController.setAdSize(adSize.toA11Size())
        // toMap copies the map, so changes to customParameters after this call do not affect this
        // load.
        selectorController.setCustomParameters(customParameters.toMap())
        // Launched without an explicit dispatcher, so load() returns at once; success or failure
        // is reported only through o7LoadCallback.
        appScope.launch {
            selectorController.startSelectionWhenAppInStartedState(activity, o7LoadCallback)
        }
    }

    override fun show(activity: Activity) {
        log("show()")
        selectorController.setActivity(activity)
        // The result of the show is reported through o7ShowCallback, not returned.
        displayController.show(_view, activity, o7ShowCallback)
    }

    /**
     * Each load outcome produces one telemetry event, one client log line and one listener call;
     * SiriusError is converted separately for the telemetry fail reason and for the listener
     * error.
     */
    private val o7LoadCallback: O7AdsLoadCallback = object : O7AdsLoadCallback {
        override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventType = "api-ad-loaded",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    loadSuccessful = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId
                )
            )
            log("onBannerAdLoaded adInfo=$adInfo")
            notifyListener { onBannerAdLoaded(adInfo) }
        }

        override fun onAdLoadFailed(error: SiriusError) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventType = "api-ad-load-failed",
                    adUnit = adUnit,
                    failReason = error.toApiLoadFailReason()
                )
            )
            val loadError = error.toLoadError()
            log("onBannerAdLoadFailed error=$loadError")
            notifyListener { onBannerAdLoadFailed(loadError) }
        }
    }

    /**
     * Only shown, show-failed, clicked and revenue events reach the listener; will-show, dismissed
     * and offline clicks are only logged internally, while expanded and collapsed only emit
     * telemetry.
     */
    private val o7ShowCallback: O7AdsShowCallback = object : O7AdsShowCallback {
        override fun onAdWillShow(adInfo: AdInfo) {
            logInternalV("onAdWillShow adInfo=$adInfo")
        }

        override fun onAdShown(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventType = "api-ad-shown-callback",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    loadSuccessful = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId
                )
            )
            log("onBannerAdShown adInfo=$adInfo")
            notifyListener { onBannerAdShown(adInfo) }
        }

        override fun onAdShowFailed(adInfo: AdInfo?, error: SiriusError, params: AdCallbackParams) {
            // loadSuccessful is true here even though the show failed, since an ad was already
            // loaded.
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventType = "api-ad-show-failed",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    failReason = error.toApiShowFailReason(),
                    loadSuccessful = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId
                )
            )
            val showError = error.toShowError()
            log("onBannerAdShowFailed adInfo=$adInfo error=$showError")
            // adInfo may be null and is passed to the listener as is.
            notifyListener { onBannerAdShowFailed(adInfo, showError) }
        }

        override fun onAdDismissed(adInfo: AdInfo, params: AdCallbackParams) {
            // Dismissal produces neither telemetry nor a listener call.
            logInternalV("[internal] onAdDismissed adInfo=$adInfo")
        }

        override fun onAdClicked(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventType = "api-ad-clicked",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId
                )
            )
            log("onAdClicked adInfo=$adInfo")
            notifyListener { onBannerAdClicked(adInfo) }
        }

        override fun onOfflineAdClicked(adUnits: AdUnits) {
            logInternalV("onOfflineAdClicked)")
        }

        // No log line or listener call follows; these state changes are visible only in telemetry.
        override fun onAdExpanded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventType = "api-ad-expanded",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId
                )
            )
        }

        override fun onAdCollapsed(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventType = "api-ad-collapsed",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId
                )
            )
        }

        override fun onAdRevenue(adInfo: AdInfo, params: AdCallbackParams) {
            // Without an impression value the revenue event is dropped entirely: only a warning is
            // logged, with no telemetry and no listener call.
            if (adInfo.adImpressionValue == null) {
                logW("onBannerAdRevenue adImpressionValue is null!")
            } else {
                lifecycleTelemetry.emit(
                    apiLifecycleEvent(
                        eventType = "api-ad-revenue",
                        adUnit = adUnit,
                        adInfo = adInfo,
                        loadSuccessful = true,
                        selectionId = params.selectionId,
                        cacherId = params.cacherId
                    )
                )
                log("onBannerAdRevenue adInfo=$adInfo")
                notifyListener { onBannerAdRevenue(adInfo) }
            }
        }
    }

    //used only in tests
    @Deprecated(message = "Used only in tests.")
    override suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        // Same telemetry as load(), but selection runs in the caller's coroutine, no size or
        // custom parameters are passed, and results go to the given callback instead of the
        // listener.
        lifecycleTelemetry.emit(
            apiLifecycleEvent(
                eventType = "api-ad-load",
                adUnit = adUnit,
                floorPrice = customParameters.getFloorPrice()?.toDouble()
            )
        )
        log("[internal] load()")
        selectorController.setActivity(activity)
        selectorController.startSelectionWhenAppInStartedState(activity, o7AdsLoadCallback)
    }

    //used only in tests
    @Deprecated(message = "Used only in tests.")
    override fun show(
        hostView: A11ModalHostView,
        activity: Activity,
        o7AdsShowCallback: O7AdsShowCallback,
    ) {
        log("[internal] show()")
        selectorController.setActivity(activity)
        // Uses the caller's host view and callback, so the unit's own view and listener are
        // bypassed.
        displayController.show(hostView, activity, o7AdsShowCallback)
    }

    //used only in tests
    @Deprecated(message = "Used only in tests.")
    override suspend fun preloadBanners(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        // Calls startSelection directly, skipping the activity, size and parameter setup and the
        // telemetry that load() performs.
        selectorController.startSelection(activity, o7AdsLoadCallback)
    }

    //used only in tests
    @Deprecated(message = "Used only in tests.")
    override fun hide() {
        displayController.hide()
    }

    private fun log(log: String) {
        // Client logs use debug level, internal ones verbose; every line is prefixed with the ad
        // unit so concurrent units can be told apart.
        Timber.client("api").d("[BannerApi] $adUnit $log")
    }

    private fun logW(log: String) {
        Timber.client("api").w("[BannerApi] $adUnit $log")
    }

    private fun logInternalV(log: String) {
        Timber.internal("api").v("[BannerApi] $adUnit $log")
    }

    /**
     * The API sizes map one-to-one onto host view sizes, with the width and maximum height passed
     * through unchanged.
     */
    private fun BannerAdSize.toA11Size() = when (this) {
        BannerAdSize.Standard -> A11BannerAdSize.Standard
        is BannerAdSize.AnchoredAdaptive -> A11BannerAdSize.AnchoredAdaptive(widthDp)
        is BannerAdSize.InlineAdaptive -> A11BannerAdSize.InlineAdaptive(widthDp, maxHeightDp)
    }

}
