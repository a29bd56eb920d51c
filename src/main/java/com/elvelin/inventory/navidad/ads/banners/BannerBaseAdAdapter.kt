package com.elvelin.inventory.navidad.ads.banners

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.logging.logger

/**
 * Base of the banner adapters. A banner shows by rendering [getAdView] into the host view, so
 * [showAd] does nothing.
 */
internal abstract class BannerBaseAdAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
) : BaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {

    override fun loadAd(activity: Activity) {
        logger().debug("Banner load for ${creationContext.common.adUnit.id}")
    }

    override fun showAd(activity: Activity) = Unit

    /**
     * The loaded banner's view, or null before a fill. A non-null view counts as shown.
     */
    abstract fun getAdView(): View?

    abstract fun getBannerAdSize(activity: Activity): BannerAdSizes

    abstract fun getBannerMaxAdSize(activity: Activity): BannerAdSizes
}
