/*
 * Builds the AdUnitFactory the provider service uses to create units on demand. For each unit the
 * lambda makes a new storage, hands that same storage to the selector and to the display, so the
 * display shows what the selector stored, and then picks the unit class from the unit's type. The
 * configuration factory, loader and cacher factories, lifecycle provider, scope, dispatcher and
 * telemetry are resolved once when the factory is built and reused by every unit; only the
 * registry is resolved per unit.
 */
package com.elvelin.inventory.navidad.di

import android.content.Context
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdUnit
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialAdUnit
import com.elvelin.inventory.navidad.ads.mrec.MrecAdUnit
import com.elvelin.inventory.navidad.ads.rewarded.RewardedAdUnit
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.yieldoptimizer.CacherConfigurationFactory
import com.elvelin.inventory.navidad.core.yieldoptimizer.DefaultYieldOptimizer
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.o7.services.AdUnitFactory
import dagger.Module
import dagger.Provides
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * The ad units of [com.elvelin.inventory.navidad.o7.services.AdProviderServiceImpl]: each unit
 * gets its own storage, selector (with its yield optimizer) and display, built from the modules of
 * those parts. [appServices] and [adAdapterRegistry] are Providers because they depend on the
 * provider service; they are read only when a unit is created or loads.
 */
@Module
internal object AdUnitModule {
    /**
     * The component calls this once, inside the lazy provider-service property, so the factory and
     * everything it captures live as long as that service.
     */
    @Provides
    fun provideAdUnitFactory(
        appContext: Context,
        appServices: Provider<AppServices>,
        adAdapterRegistry: Provider<AdAdapterRegistry>,
        cacherConfigurationFactory: CacherConfigurationFactory,
        adLoaderFactory: DefaultYieldOptimizer.AdLoaderFactory,
        cacherFactory: DefaultYieldOptimizer.CacherFactory,
        appLifecycleProvider: AppLifecycleProvider,
        @DefaultCoroutineScope appScope: CoroutineScope,
        mainDispatcher: CoroutineDispatcher,
        lifecycleTelemetry: LifecycleTelemetryService,
    ): AdUnitFactory = AdUnitFactory { adUnit ->
        val storage = AdStorageModule.provideAdStorageController()
        // The registry Provider is resolved here, at unit creation, while appServices stays a
        // Provider all the way into the selector, which reads it later.
        val selector = AdSelectionComponentsModule.provideAdSelectorController(
            adUnit = adUnit,
            adStorageController = storage,
            adAdapterRegistry = adAdapterRegistry.get(),
            cacherConfigurationFactory = cacherConfigurationFactory,
            adLoaderFactory = adLoaderFactory,
            cacherFactory = cacherFactory,
            appLifecycleProvider = appLifecycleProvider,
            appServices = appServices,
            appScope = appScope,
        )
        // The when is the lambda's result, so it must cover every AdTypes value; a new type
        // without a branch fails to compile.
        when (adUnit.type) {
            // Banner and MREC both get a banner display controller and the app context; the
            // full-screen units take no Context.
            AdTypes.BANNER -> BannerAdUnit(
                adUnit, selector, AdDisplayComponentsModule.provideBannerAdDisplayController(storage),
                appContext, appScope, mainDispatcher, lifecycleTelemetry,
            )
            AdTypes.MREC -> MrecAdUnit(
                adUnit, selector, AdDisplayComponentsModule.provideBannerAdDisplayController(storage),
                appContext, appScope, mainDispatcher, lifecycleTelemetry,
            )
            // Interstitial and rewarded share the full-screen display controller over the unit's
            // own storage.
            AdTypes.INTERSTITIAL -> InterstitialAdUnit(
                adUnit, selector, AdDisplayComponentsModule.provideFullScreenAdDisplayController(storage),
                appScope, mainDispatcher, lifecycleTelemetry,
            )
            AdTypes.REWARDED -> RewardedAdUnit(
                adUnit, selector, AdDisplayComponentsModule.provideFullScreenAdDisplayController(storage),
                appScope, mainDispatcher, lifecycleTelemetry,
            )
        }
    }
}
