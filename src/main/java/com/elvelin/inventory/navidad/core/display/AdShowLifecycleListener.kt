package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import java.math.BigDecimal

/**
 * What a display tells the unit's selector about its shows, which passes them on to the yield
 * optimizer.
 */
internal interface AdShowLifecycleListener {
    /** A show was asked for and a stored ad was taken for it. */
    fun onAdShowRequested()

    fun onAdShown(adapter: AdAdapter)

    /** The ad is gone: dismissed, failed to show, replaced or hidden. */
    fun onAdClosed(adapter: AdAdapter)

    fun onAdRevenue(adapter: AdAdapter, revenue: BigDecimal)

    /** Auto-load: the shown ad was consumed, so the next one should be loaded. */
    fun onLoadNextAd()
}
