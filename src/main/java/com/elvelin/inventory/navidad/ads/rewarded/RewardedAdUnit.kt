/*
 * Binds the shared BaseAdUnit flow to RewardedAdListener through the full-screen display
 * controller. It wires show lifecycle to the selector the same way the interstitial unit does. It
 * differs only in forwarding completion, the reward event, to the listener. As in BaseAdUnit,
 * every listener call is posted to mainDispatcher and is dropped while no listener is set.
 */
package com.elvelin.inventory.navidad.ads.rewarded

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.BaseAdUnit
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdSelectorController
import com.elvelin.inventory.navidad.core.display.FullScreenAdDisplayController
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.RewardedAd
import com.elvelin.sirius.api.RewardedAdListener
import com.elvelin.sirius.api.ShowError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Rewarded ad unit, like the interstitial one plus the reward (onRewardedAdCompleted).
 */
internal class RewardedAdUnit(
    adUnit: AdUnits,
    selectorController: BannerAdSelectorController,
    private val displayController: FullScreenAdDisplayController,
    appScope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher,
    lifecycleTelemetry: LifecycleTelemetryService,
) : BaseAdUnit<RewardedAdListener>(
    adUnit, selectorController, appScope, mainDispatcher, lifecycleTelemetry, "[RewardedApi]",
), RewardedAd {

    init {
        // Set at construction so the selector hears about closes and consumed ads from the first
        // show onward.
        displayController.adShowLifecycleListener = selectorController
    }

    /**
     * Shows the stored ad full screen; the outcome arrives through BaseAdUnit's show callback.
     */
    override fun display(activity: Activity, callback: O7AdsShowCallback) = displayController.show(activity, callback)

    override fun RewardedAdListener.loaded(adInfo: AdInfo) = onRewardedAdLoaded(adInfo)
    override fun RewardedAdListener.loadFailed(error: LoadError) = onRewardedAdLoadFailed(error)
    override fun RewardedAdListener.shown(adInfo: AdInfo) = onRewardedAdShown(adInfo)
    override fun RewardedAdListener.showFailed(adInfo: AdInfo?, error: ShowError) =
        onRewardedAdShowFailed(adInfo, error)
    override fun RewardedAdListener.clicked(adInfo: AdInfo) = onRewardedAdClicked(adInfo)
    override fun RewardedAdListener.dismissed(adInfo: AdInfo) = onRewardedAdDismissed(adInfo)
    /**
     * The only unit that overrides completed; like dismissal, it reaches the listener without a
     * telemetry event, so a reward shows up in no lifecycle event.
     */
    override fun RewardedAdListener.completed(adInfo: AdInfo) = onRewardedAdCompleted(adInfo)
    /**
     * Reached only when the impression value is non-null; otherwise BaseAdUnit logs a warning and
     * skips this call.
     */
    override fun RewardedAdListener.revenue(adInfo: AdInfo) = onRewardedAdRevenue(adInfo)
}
