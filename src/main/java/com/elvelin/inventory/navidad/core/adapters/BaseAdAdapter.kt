package com.elvelin.inventory.navidad.core.adapters

import android.app.Activity
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.sirius.api.AdImpressionValue
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.ValuationMethod
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base of every adapter. [prepareNewAd] counts the fetch and calls [loadAd]; subclasses report
 * what the network does through the `invoke*` functions, which go through the dispatcher.
 */
abstract class BaseAdAdapter(
    val creationContext: AdapterCreationContext,
    val appServices: AppServices,
    final override val adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
) : AdAdapter {

    val taskExecutorService: TaskExecutorService get() = appServices.taskExecutorService

    /**
     * The configured network id, e.g. "applovin".
     */
    val adNetworkName: String get() = creationContext.common.adNetworkName.orEmpty()

    @Volatile
    override var requestContext: RequestContext? = null

    private var isMaxAdapter = false

    /**
     * Whether the adapter loads through AppLovin MAX; set at the start of each load.
     */
    val maxAdapter: Boolean get() = isMaxAdapter

    fun setMaxAdapter(maxAdapter: Boolean) {
        isMaxAdapter = maxAdapter
    }

    /**
     * The last fill's revenue times 1000 (0.0025 gives 2.5), or null when it was not positive.
     */
    @Volatile
    var score: Double? = null

    /**
     * Loads started on this adapter.
     */
    protected val numOfFetchCalls = AtomicInteger(0)

    @Volatile
    private var shown = false

    /**
     * Ads of this adapter waiting to be shown: 1 after a fill until it is shown, else 0.
     */
    val storageCount: Int get() = if (adAdapterCallbackDispatcher.isAdLoaded && !shown) 1 else 0

    override val adProviderId: String get() = creationContext.common.adCallId

    override val adInfo: AdInfo
        get() {
            val revenueData = requestContext?.revenueData
            return AdInfo(
                adCallId = creationContext.common.adCallId,
                sdkAdapter = javaClass.simpleName,
                adNetworkName = revenueData?.networkName,
                adImpressionValue = revenueData?.revenue?.let {
                    AdImpressionValue(it, valuationMethod(revenueData.precision))
                },
            )
        }

    final override fun prepareNewAd(
        processorLoadCallback: AdAdapterProcessorLoadCallback,
        activity: Activity,
        requestContext: RequestContext?,
    ) {
        numOfFetchCalls.incrementAndGet()
        shown = false
        this.requestContext = requestContext
        adAdapterCallbackDispatcher.loadStarted(processorLoadCallback)
        loadAd(activity)
    }

    final override fun cleanup() {
        adAdapterCallbackDispatcher.cleanup()
        cleanupAdapter()
    }

    /**
     * Starts the network's load; the result comes back through [invokeAdLoaded] or
     * [invokeAdLoadFailed].
     */
    abstract fun loadAd(activity: Activity)

    /**
     * Releases the network's ad.
     */
    protected abstract fun cleanupAdapter()

    /**
     * Reports the fill. Called last, after score, parameters and request data are set.
     */
    protected fun invokeAdLoaded() = adAdapterCallbackDispatcher.adLoaded(this)

    protected fun invokeAdLoadFailed(error: AdRequestError) = adAdapterCallbackDispatcher.adLoadFailed(this, error)

    /**
     * The ad is about to show: called before the network's show call.
     */
    protected fun invokeAdShown() {
        shown = true
        adAdapterCallbackDispatcher.adWillShow(this)
    }

    /**
     * The network displayed the ad.
     */
    protected fun invokeAdShownCallback() = adAdapterCallbackDispatcher.adShown(this)

    protected fun invokeAdShowFailed(error: AdShowError) = adAdapterCallbackDispatcher.adShowFailed(this, error)

    protected fun invokeAdClicked() = adAdapterCallbackDispatcher.adClicked(this)

    /**
     * The ad closed; [initiatedByAd] is true when the network closed it.
     */
    protected fun invokeAdDismissed(initiatedByAd: Boolean) = adAdapterCallbackDispatcher.adDismissed(this)

    private fun valuationMethod(precision: String?): ValuationMethod = when (precision?.lowercase()) {
        "exact" -> ValuationMethod.EXACT
        "estimated" -> ValuationMethod.ESTIMATED
        "publisher_defined" -> ValuationMethod.PUBLISHER_DEFINED
        else -> ValuationMethod.UNKNOWN
    }
}
