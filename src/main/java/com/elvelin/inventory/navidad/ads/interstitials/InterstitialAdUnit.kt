/*
 * Binds the shared BaseAdUnit flow to InterstitialAdListener. A show goes to the full-screen
 * display controller, which reports show lifecycle to the selector controller wired in init. Each
 * hook forwards to the listener's interstitial method of the same meaning. Completion is not
 * overridden, so it never reaches the listener.
 */
package com.elvelin.inventory.navidad.ads.interstitials

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.BaseAdUnit
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdSelectorController
import com.elvelin.inventory.navidad.core.display.FullScreenAdDisplayController
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.ShowError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Interstitial ad unit. Loads go through the selector controller and shows through the
 * full-screen display. Results go to telemetry and then to listener on mainDispatcher.
 */
internal class InterstitialAdUnit(
    adUnit: AdUnits,
    selectorController: BannerAdSelectorController,
    private val displayController: FullScreenAdDisplayController,
    appScope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher,
    lifecycleTelemetry: LifecycleTelemetryService,
) : BaseAdUnit<InterstitialAdListener>(
    adUnit, selectorController, appScope, mainDispatcher, lifecycleTelemetry, "[InterstitialApi]",
), InterstitialAd {

    init {
        // Must be wired at construction, before any show, so that closes and consumed ads reach
        // the selector that loads this unit.
        displayController.adShowLifecycleListener = selectorController
    }

    /**
     * The full-screen display takes only the activity; no host view is involved.
     */
    override fun display(activity: Activity, callback: O7AdsShowCallback) = displayController.show(activity, callback)

    override fun InterstitialAdListener.loaded(adInfo: AdInfo) = onInterstitialAdLoaded(adInfo)
    override fun InterstitialAdListener.loadFailed(error: LoadError) = onInterstitialAdLoadFailed(error)
    override fun InterstitialAdListener.shown(adInfo: AdInfo) = onInterstitialAdShown(adInfo)
    override fun InterstitialAdListener.showFailed(adInfo: AdInfo?, error: ShowError) =
        onInterstitialAdShowFailed(adInfo, error)
    /**
     * Dismissal is forwarded, unlike in MrecAdUnit, because a full-screen ad is closed by the
     * user.
     */
    override fun InterstitialAdListener.clicked(adInfo: AdInfo) = onInterstitialAdClicked(adInfo)
    override fun InterstitialAdListener.dismissed(adInfo: AdInfo) = onInterstitialAdDismissed(adInfo)
    override fun InterstitialAdListener.revenue(adInfo: AdInfo) = onInterstitialAdRevenue(adInfo)
}
