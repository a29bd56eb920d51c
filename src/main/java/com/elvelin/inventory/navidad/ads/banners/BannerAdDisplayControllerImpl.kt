package com.elvelin.inventory.navidad.ads.banners

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener
import com.elvelin.inventory.navidad.core.display.takeAdForShow
import com.elvelin.inventory.navidad.core.storage.AdStorageController

/**
 * Shows the banners and MRECs of one unit from its [adStorageController] in a host view. One ad
 * is on display at a time; the next show replaces it.
 */
internal class BannerAdDisplayControllerImpl(
    private val adStorageController: AdStorageController,
) : BannerAdDisplayController {

    override lateinit var adShowLifecycleListener: AdShowLifecycleListener

    /** When on, each consumed ad asks the selector to load the next one. */
    override var autoLoad: Boolean = false

    private var current: AdAdapter? = null
    private var currentHost: A11ModalHostView? = null

    /**
     * Takes the stored ad and renders its view into [hostView]; with no stored ad, only
     * onAdShowFailed(null, NOT_READY) is called and the current ad stays.
     */
    override fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        // The bridge has already told the selector the ad is closed when it is gone.
        val adapter = adStorageController.takeAdForShow(o7AdsShowCallback, adShowLifecycleListener) {
            if (current === it) clear(notifyClosed = false)
        } ?: return
        releaseCurrent()
        current = adapter
        currentHost = hostView
        hostView.setRenderedAdView((adapter as? BannerBaseAdAdapter)?.getAdView())
        if (autoLoad) adShowLifecycleListener.onLoadNextAd()
    }

    /** Clears the host view and cleans the shown ad up. */
    override fun hide() = clear(notifyClosed = true)

    private fun clear(notifyClosed: Boolean) {
        currentHost?.clearRenderedAdView()
        currentHost = null
        releaseCurrent(notifyClosed)
    }

    private fun releaseCurrent(notifyClosed: Boolean = true) {
        val adapter = current ?: return
        current = null
        adapter.adAdapterCallbackDispatcher.showListener = null
        if (notifyClosed) adShowLifecycleListener.onAdClosed(adapter)
        adapter.cleanup()
    }
}
