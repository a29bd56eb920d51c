/*
 * Implements AdLoader by starting adapter loads on the main thread and passing their outcomes to
 * an AdLoaderCallback. bind must come before load: it stores a weak reference to the Activity and
 * a RequestContextProvider, and load fails at once with SDK_INTERNAL_ERROR while either is
 * missing. load builds a RequestContext on the calling thread and stores it on the adapter, then
 * posts prepareNewAd and the request tracking to the main thread. A per-call bridge records the
 * outcome on the adapter's dispatcher, builds an AdInfo from the stored context, maps adapter
 * errors to AdLoaderError and forwards the result tagged with the ad call id.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import android.app.Activity
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.adapters.AdAdapterProcessorLoadCallback
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.events.types.AdInfoEventData
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.selection.RequestContext
import java.lang.ref.WeakReference
import java.math.BigDecimal

/**
 * [AdLoader] that starts adapter loads on the main thread and forwards the
 * adapter's results to an [AdLoaderCallback].
 */
class DefaultAdLoader(
    private val taskExecutorService: TaskExecutorService,
) : AdLoader {

    /**
     * Supplies the [RequestContext] for an ad call.
     */
    fun interface RequestContextProvider {
        /**
         * Called once per load, on the thread that calls load, with the same floor price that is
         * later tracked.
         */
        fun provide(adCall: AdCall, floorPrice: BigDecimal?): RequestContext
    }

    @Volatile private var requestContextProvider: RequestContextProvider? = null
    /**
     * The loader does not keep the Activity alive; once it is collected, get() returns null and
     * load reports the loader as unbound.
     */
    @Volatile private var activityRef: WeakReference<Activity?> = WeakReference(null)

    /**
     * Passing null for either argument unbinds it, so later loads fail until bind is called again.
     */
    override fun bind(activity: Activity?, requestContextProvider: RequestContextProvider?) {
        this.activityRef = WeakReference(activity)
        this.requestContextProvider = requestContextProvider
    }

    override fun load(
        adapter: AdAdapter,
        adCall: AdCall,
        floorPrice: BigDecimal?,
        callback: AdLoaderCallback,
        floorPriceEventData: Map<String, Any?>?,
        externalFloorPrice: BigDecimal?,
    ) {
        // Each field is read once into a local, so the check and the later use see the same pair
        // even if bind runs concurrently.
        val activity = activityRef.get()
        val provider = requestContextProvider
        if (activity == null || provider == null) {
            callback.adLoadFailed(
                adCall.id,
                AdLoaderError.Error(
                    AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                    "Loader not bound (activity=${activity != null}, provider=${provider != null})",
                ),
                adapter,
            )
            return
        }

        // The context is stored on the adapter before the main-thread task runs, because
        // buildAdInfo reads it back when the load finishes.
        val requestContext = provider.provide(adCall, floorPrice)
        // Set before prepareNewAd so the load callback can read it.
        adapter.requestContext = requestContext

        // On the main thread: start the load, then report the request.
        taskExecutorService.executeTaskOnMainThread {
            // The lambda holds the Activity strongly until the task runs.
            adapter.prepareNewAd(
                processorLoadCallback = AdapterCallbackBridge(adCall.id, callback),
                activity = activity,
                requestContext = requestContext,
            )
            // The request is tracked after prepareNewAd returns, inside the same main-thread task,
            // with the floor prices passed through unchanged.
            adapter.adAdapterCallbackDispatcher.trackAdRequested(
                adapter = adapter,
                params = AdAdapterCallbackDispatcherParams(
                    networkName = requestContext.tailMediationPartner,
                    tailMediationScore = requestContext.nonZeroTailMediationScore,
                    tailMediationAdjustmentFactor = requestContext.tailMediationAdjustmentFactor,
                ),
                floorPriceEventData = floorPriceEventData,
                floorPrice = floorPrice,
                externalFloorPrice = externalFloorPrice,
            )
        }
    }

    /**
     * Runs on the caller's thread, unlike load and notifyLoadTimeout.
     */
    override fun cleanup(adapter: AdAdapter) {
        adapter.cleanup()
    }

    override fun notifyLoadTimeout(adapter: AdAdapter) {
        taskExecutorService.executeTaskOnMainThread {
            val dispatcher = adapter.adAdapterCallbackDispatcher
            // A timeout arriving after a successful load is not recorded as a failure.
            if (dispatcher.isAdLoaded) return@executeTaskOnMainThread
            // Only the dispatcher is told; the AdLoaderCallback gets no call from this method.
            dispatcher.trackAdLoadFailed(
                adapter,
                AdRequestError(AdAdapterLoadErrors.TIMEOUT, "Ad load timed out"),
                null,
            )
        }
    }

    /**
     * Each instance serves a single ad call and tags every callback with its id.
     */
    private class AdapterCallbackBridge(
        private val adCallId: String,
        private val callback: AdLoaderCallback,
    ) : AdAdapterProcessorLoadCallback {
        /**
         * The load is tracked before the AdInfo check, so the dispatcher records it even when the
         * callback then receives a failure.
         */
        override fun adLoaded(adAdapter: AdAdapter) {
            adAdapter.adAdapterCallbackDispatcher.trackAdLoaded(
                adAdapter = adAdapter,
                params = AdAdapterCallbackDispatcherParams(
                    networkName = adAdapter.adInfo.adNetworkName,
                    adCreativeKey = adAdapter.adInfo.adImpressionValue?.valuationMethod?.name,
                    emittedAdPrice = adAdapter.adInfo.adImpressionValue?.value?.toPlainString(),
                ),
            )
            val adInfo = buildAdInfo(adAdapter)
            if (adInfo == null) {
                // load() sets requestContext before prepareNewAd. If it's missing,
                // fail the load rather than emit an AdInfo without identifiers.
                callback.adLoadFailed(
                    adCallId,
                    AdLoaderError.Error(
                        AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                        "Missing request context for $adCallId",
                    ),
                    adAdapter,
                )
                return
            }
            // The impression value is also passed on as the floor price; it is null when the
            // adapter reports no impression value.
            callback.adLoaded(
                adCallId = adCallId,
                adInfo = adInfo,
                floorPriceForActiveLoadPlaceholderCache = adAdapter.adInfo.adImpressionValue?.value,
                adAdapter = adAdapter,
            )
        }

        /**
         * The failure is tracked with the original adapter error before it is mapped and
         * forwarded.
         */
        override fun adLoadFailed(adAdapter: AdAdapter, loadError: AdRequestError) {
            adAdapter.adAdapterCallbackDispatcher.trackAdLoadFailed(adAdapter, loadError, null)
            callback.adLoadFailed(adCallId, mapError(loadError), adAdapter)
        }

        /**
         * Returns null only when the adapter has no request context.
         */
        private fun buildAdInfo(adAdapter: AdAdapter): AdInfo? {
            val rc = adAdapter.requestContext ?: return null
            val eventData = AdInfoEventData(
                autoSyncId = rc.adSelectorId,
                requestIds = rc.requestId,
                type = AdInfoEventData.Type.IMPRESSION_EVENT,
            )
            // The price is the impression value as a plain string, for example 1E+1 becomes "10";
            // it is empty when no value is present.
            return AdInfo(
                priceKey = rc.adUnit,
                adUnitId = adAdapter.adProviderId,
                selectionId = rc.selectionId,
                adPrice = adAdapter.adInfo.adImpressionValue?.value?.toPlainString().orEmpty(),
                precisionMultiplier = 0L,
                eventData = eventData,
            )
        }

        private fun mapError(error: AdRequestError): AdLoaderError {
            // NO_FILL maps to NoFill, TIMEOUT and SDK_TIMEOUT map to Timeout, and any other error
            // keeps its code, message and domain.
            return when (error.adAdapterLoadError) {
                AdAdapterLoadErrors.NO_FILL -> AdLoaderError.NoFill
                AdAdapterLoadErrors.TIMEOUT,
                AdAdapterLoadErrors.SDK_TIMEOUT -> AdLoaderError.Timeout
                else -> AdLoaderError.Error(
                    adAdapterLoadError = error.adAdapterLoadError,
                    errorMessage = error.errorMessage,
                    errorCode = error.errorCode,
                    errorDomain = error.errorDomain,
                )
            }
        }
    }
}
