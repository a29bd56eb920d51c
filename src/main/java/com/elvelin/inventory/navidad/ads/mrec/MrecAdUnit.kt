/*
 * Binds the shared BaseAdUnit flow to MrecAdListener and to a banner display controller. Unlike
 * the full-screen units, it owns a host view that every show renders into and that the app can
 * place before any load. The selector's autoLoad flag is passed on to the display controller, so a
 * shown ad can trigger the next load. Dismiss and complete keep the base no-op, so neither reaches
 * the listener.
 */
package com.elvelin.inventory.navidad.ads.mrec

import android.app.Activity
import android.content.Context
import android.view.View
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.a11.A11MrecSize
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.BaseAdUnit
import com.elvelin.inventory.navidad.ads.banners.BannerAdDisplayController
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdSelectorController
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.MrecAdListener
import com.elvelin.sirius.api.ShowError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * MREC ad unit: like the banner unit, with a fixed MREC-sized host [view].
 */
internal class MrecAdUnit(
    adUnit: AdUnits,
    selectorController: BannerAdSelectorController,
    private val displayController: BannerAdDisplayController,
    appContext: Context,
    appScope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher,
    lifecycleTelemetry: LifecycleTelemetryService,
) : BaseAdUnit<MrecAdListener>(
    adUnit, selectorController, appScope, mainDispatcher, lifecycleTelemetry, "[MrecApi]",
), MrecAd {

    /**
     * Created once, with the application context and sized to A11MrecSize, then reused for every
     * show; view exposes it only as a plain View.
     */
    private val _view = A11ModalHostView(appContext).apply { applyAdSize(A11MrecSize) }
    override val view: View = _view

    init {
        // The display controller reports closes and consumed ads to this unit's selector.
        displayController.adShowLifecycleListener = selectorController
        // Each selection pushes the config's autoLoad flag here; with it on,
        // BannerAdDisplayControllerImpl asks the selector for the next ad after each show.
        selectorController.setAutoLoadListener { displayController.autoLoad = it }
    }

    /**
     * With BannerAdDisplayControllerImpl, a new ad replaces the one in _view, and with nothing
     * stored the show fails with NOT_READY while the old ad stays.
     */
    override fun display(activity: Activity, callback: O7AdsShowCallback) =
        displayController.show(_view, activity, callback)

    override fun MrecAdListener.loaded(adInfo: AdInfo) = onMrecAdLoaded(adInfo)
    override fun MrecAdListener.loadFailed(error: LoadError) = onMrecAdLoadFailed(error)
    override fun MrecAdListener.shown(adInfo: AdInfo) = onMrecAdShown(adInfo)
    override fun MrecAdListener.showFailed(adInfo: AdInfo?, error: ShowError) = onMrecAdShowFailed(adInfo, error)
    override fun MrecAdListener.clicked(adInfo: AdInfo) = onMrecAdClicked(adInfo)
    /**
     * No dismissed or completed override: an MREC is hidden by the app, not dismissed by the user.
     */
    override fun MrecAdListener.revenue(adInfo: AdInfo) = onMrecAdRevenue(adInfo)
}
