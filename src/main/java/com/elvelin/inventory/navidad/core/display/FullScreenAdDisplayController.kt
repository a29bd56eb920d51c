package com.elvelin.inventory.navidad.core.display

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.core.storage.AdStorageController

/**
 * Shows the interstitial and rewarded ads of one unit from its [adStorageController].
 */
internal class FullScreenAdDisplayController(
    private val adStorageController: AdStorageController,
) {
    /** The unit's selector; set by the unit before the first show. */
    lateinit var adShowLifecycleListener: AdShowLifecycleListener

    /**
     * Takes the stored ad and shows it, reporting its events to [o7AdsShowCallback]. With no
     * stored ad, only onAdShowFailed(null, NOT_READY) is called. The ad is cleaned up once it is
     * dismissed or failed to show.
     */
    fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        adStorageController.takeAdForShow(o7AdsShowCallback, adShowLifecycleListener) { it.cleanup() }
            ?.showAd(activity)
    }
}
