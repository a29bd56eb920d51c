package com.elvelin.inventory.navidad

import android.content.Context
import android.os.Looper
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.di.NavidadComponent
import com.elvelin.sirius.api.BannerAd
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.RewardedAd

/**
 * The SDK's core entry behind [A11Runtime]. Construction is cheap and needs no Context; [init]
 * builds the dependency graph.
 */
class O7AdsNavidad {

    /** Only valid after [init]. */
    lateinit var appServices: AppServices
        private set

    /** Only valid after [init]. */
    lateinit var telemetryService: LifecycleTelemetryService
        private set

    /**
     * Stores [appKey], builds the graph, fixes the child-directed status and starts the config
     * service with [staticConfig] (null = fetch from the backend hosts). The config service starts
     * on the main thread: inline when called there, else posted to it.
     */
    fun init(appContext: Context, appKey: String, isChildDirected: Boolean?, staticConfig: String?) {
        AppKeyHolder.setAppKey(appKey)
        val graph = NavidadComponent.create(appContext, this)
        appServices = graph.appServices
        telemetryService = graph.lifecycleTelemetryService
        appServices.privacyService.setChildDirected(isChildDirected)

        val configService = appServices.configService
        if (Looper.myLooper() == Looper.getMainLooper()) {
            configService.initialize(staticConfig)
        } else {
            appServices.taskExecutorService.executeTaskOnMainThread { configService.initialize(staticConfig) }
        }
    }

    /** The interstitial unit for [adUnitId]; the same unit for the same id. */
    fun getInterstitial(adUnitId: String): InterstitialAd = appServices.adProviderService.getInterstitial(adUnitId)

    /** The rewarded unit for [adUnitId]; the same unit for the same id. */
    fun getRewarded(adUnitId: String): RewardedAd = appServices.adProviderService.getRewarded(adUnitId)

    /** The banner unit for [adUnitId]; the same unit for the same id. */
    fun getBanner(adUnitId: String): BannerAd = appServices.adProviderService.getBanner(adUnitId)

    /** The MREC unit for [adUnitId]; the same unit for the same id. */
    fun getMrec(adUnitId: String): MrecAd = appServices.adProviderService.getMrec(adUnitId)
}
