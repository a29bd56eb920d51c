package com.elvelin.inventory.navidad.core.adapters

import android.app.Activity
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.sirius.api.AdInfo

/**
 * One ad from one ad network, for one ad call. An adapter loads at most one ad at a time and
 * reports every load and show event through its own [adAdapterCallbackDispatcher].
 */
interface AdAdapter {

    /**
     * Why the adapter must not be used, or null when it may load.
     */
    val disabled: DisableReason?

    /**
     * What filters read about this adapter (integration, IBA, network, storage).
     */
    val filterContext: AdapterFilterContext

    /**
     * The request this adapter loads for. Set by the loader before [prepareNewAd].
     */
    var requestContext: RequestContext?

    /**
     * The adapter's own dispatcher; adapters never share one.
     */
    val adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher

    /**
     * What the adapter offers: built from the request and the fill. Network name and impression
     * value stay null until a fill.
     */
    val adInfo: AdInfo

    /**
     * Identifies the adapter's ad in storage and in the cacher: the id of its ad call.
     */
    val adProviderId: String

    /**
     * The network's data about the last fill, returned as the live map.
     */
    fun getCallbackParameters(): Map<String, String>

    /**
     * Starts a load. The result goes to [processorLoadCallback] exactly once.
     */
    fun prepareNewAd(
        processorLoadCallback: AdAdapterProcessorLoadCallback,
        activity: Activity,
        requestContext: RequestContext?,
    )

    /**
     * Shows the loaded ad; show events go to the dispatcher's show listener.
     */
    fun showAd(activity: Activity)

    /**
     * Releases the network's ad. A later result of the current load is not forwarded.
     */
    fun cleanup()

    enum class DisableReason {
        CHILD_DIRECTED,
    }
}
