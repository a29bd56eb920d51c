package com.elvelin.inventory.navidad.core.adapters.dispatcher

import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.adapters.AdAdapterProcessorLoadCallback
import com.elvelin.inventory.navidad.core.display.AdShowEventListener
import java.math.BigDecimal

/**
 * Reports one adapter's events: tracks its load state, emits adapter telemetry, forwards the load
 * result to the processor callback of the current load and show events to [showListener].
 * Each adapter has its own dispatcher. Called on the main thread.
 */
abstract class AdAdapterCallbackDispatcher(
    private val lifecycleTelemetry: LifecycleTelemetryService,
) {
    /**
     * Receives the show events; the display sets it before it shows the adapter's ad.
     */
    @Volatile
    internal var showListener: AdShowEventListener? = null

    @Volatile
    private var loadCallback: AdAdapterProcessorLoadCallback? = null

    /**
     * True once the current load has filled; reset when a new load starts.
     */
    @Volatile
    var isAdLoaded: Boolean = false
        private set

    fun trackAdRequested(
        adapter: AdAdapter,
        params: AdAdapterCallbackDispatcherParams,
        floorPriceEventData: Map<String, Any?>?,
        floorPrice: BigDecimal?,
        externalFloorPrice: BigDecimal?,
    ) = emit("int-ad-request", adapter)

    fun trackAdLoaded(adAdapter: AdAdapter, params: AdAdapterCallbackDispatcherParams) =
        emit("int-ad-loaded", adAdapter)

    /**
     * The fail reason is taken from [error]; [reason] is not read (every caller passes null).
     */
    fun trackAdLoadFailed(adapter: AdAdapter, error: AdRequestError, reason: String?) =
        emit("int-ad-load-failed", adapter, "${error.adAdapterLoadError}: ${error.errorMessage}")

    internal fun loadStarted(callback: AdAdapterProcessorLoadCallback) {
        isAdLoaded = false
        loadCallback = callback
    }

    internal fun adLoaded(adapter: AdAdapter) {
        isAdLoaded = true
        takeLoadCallback()?.adLoaded(adapter)
    }

    internal fun adLoadFailed(adapter: AdAdapter, error: AdRequestError) {
        takeLoadCallback()?.adLoadFailed(adapter, error)
    }

    /**
     * Drops the current load's callback, so a late result is not forwarded.
     */
    internal fun cleanup() {
        loadCallback = null
    }

    internal fun adWillShow(adapter: AdAdapter) {
        emit("int-ad-will-show", adapter)
        showListener?.onAdWillShow()
    }

    internal fun adShown(adapter: AdAdapter) {
        emit("int-ad-shown", adapter)
        showListener?.onAdShown()
    }

    internal fun adShowFailed(adapter: AdAdapter, error: AdShowError) {
        emit("int-ad-show-failed", adapter, "${error.error}: ${error.message}")
        showListener?.onAdShowFailed(error)
    }

    internal fun adClicked(adapter: AdAdapter) {
        emit("int-ad-clicked", adapter)
        showListener?.onAdClicked()
    }

    internal fun adDismissed(adapter: AdAdapter) {
        emit("int-ad-dismissed", adapter)
        showListener?.onAdDismissed()
    }

    internal fun adCompleted(adapter: AdAdapter) {
        emit("int-ad-completed", adapter)
        showListener?.onAdCompleted()
    }

    /**
     * Each load answers once: the callback is handed out a single time.
     */
    private fun takeLoadCallback(): AdAdapterProcessorLoadCallback? =
        synchronized(this) { loadCallback.also { loadCallback = null } }

    private fun emit(eventId: String, adapter: AdAdapter, reason: String? = null) {
        lifecycleTelemetry.emit(adapterLifecycleEvent(eventId, adapter, reason, isLoadRefill = false))
    }
}
