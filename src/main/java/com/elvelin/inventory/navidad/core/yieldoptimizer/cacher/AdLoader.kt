package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import android.app.Activity
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal

/**
 * Loads one adapter for one ad call and reports the result to an [AdLoaderCallback].
 */
interface AdLoader {
    /** Sets the activity and request-context source of later loads; null for either fails them. */
    fun bind(activity: Activity?, requestContextProvider: DefaultAdLoader.RequestContextProvider?)

    fun load(
        adapter: AdAdapter,
        adCall: AdCall,
        floorPrice: BigDecimal?,
        callback: AdLoaderCallback,
        floorPriceEventData: Map<String, Any?>?,
        externalFloorPrice: BigDecimal?,
    )

    fun cleanup(adapter: AdAdapter)

    /** Tracking only: the callback is not told. */
    fun notifyLoadTimeout(adapter: AdAdapter)
}
