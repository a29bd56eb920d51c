/*
 * Wires the selection side: one adapter registry over the list of factories and one cacher
 * configuration factory over the price-discovery state store, both scoped, plus unscoped ad loader
 * and cacher factories. provideAdSelectorController builds a new DefaultYieldOptimizer from those
 * four on each call, so ad units share the registry and configuration factory but never an
 * optimizer. The selector is returned as BannerAdSelectorController, the type the unit classes
 * receive. AdUnitModule calls these functions directly instead of having them injected.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdSelectorController
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.selection.AdSelectorController
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.CacherConfigurationFactory
import com.elvelin.inventory.navidad.core.yieldoptimizer.DefaultYieldOptimizer
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import dagger.Module
import dagger.Provides
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Selection: the shared registry, cacher configuration factory and yield-optimizer factories, and
 * per ad unit a selector owning its own [DefaultYieldOptimizer].
 */
@Module
internal object AdSelectionComponentsModule {
    /**
     * In the component the list comes from AdAdapterFactoryModule, holding the AppLovin direct and
     * mediation factories, and that list needs AppServices, so the registry cannot be built before
     * AppServices.
     */
    @Provides
    @Singleton
    fun provideAdAdapterRegistry(adAdapterFactories: List<AdAdapterFactory>): AdAdapterRegistry =
        AdAdapterRegistry(adAdapterFactories = adAdapterFactories)

    /**
     * One factory over one state store, so every unit builds its cacher configuration against the
     * same store instance.
     */
    @Provides
    @Singleton
    fun provideCacherConfigurationFactory(stateStore: PriceDiscoveryStateStore): CacherConfigurationFactory =
        CacherConfigurationFactory(stateStore)

    /**
     * Unscoped: returns the production loader factory bound to the task executor passed in; what
     * it loads with is decided inside DefaultYieldOptimizer.
     */
    @Provides
    fun provideAdLoaderFactory(taskExecutorService: TaskExecutorService): DefaultYieldOptimizer.AdLoaderFactory =
        DefaultYieldOptimizer.productionAdLoaderFactory(taskExecutorService)

    /**
     * mainDispatcher carries no qualifier, so it resolves to the unqualified Dispatchers.Main
     * binding, while appScope needs its qualifier to pick the MainScope binding.
     */
    @Provides
    fun provideCacherFactory(
        @DefaultCoroutineScope appScope: CoroutineScope,
        appLifecycleProvider: AppLifecycleProvider,
        lifecycleTelemetry: LifecycleTelemetryService,
        mainDispatcher: CoroutineDispatcher,
    ): DefaultYieldOptimizer.CacherFactory =
        DefaultYieldOptimizer.productionCacherFactory(appScope, appLifecycleProvider, lifecycleTelemetry, mainDispatcher)

    /** A new selector, with its own yield optimizer, for the unit [adUnit] storing into [adStorageController]. */
    @Provides
    fun provideAdSelectorController(
        adUnit: AdUnits,
        adStorageController: AdStorageController,
        adAdapterRegistry: AdAdapterRegistry,
        cacherConfigurationFactory: CacherConfigurationFactory,
        adLoaderFactory: DefaultYieldOptimizer.AdLoaderFactory,
        cacherFactory: DefaultYieldOptimizer.CacherFactory,
        appLifecycleProvider: AppLifecycleProvider,
        appServices: Provider<AppServices>,
        @DefaultCoroutineScope appScope: CoroutineScope,
    ): BannerAdSelectorController = AdSelectorController(
        adUnit = adUnit,
        yieldOptimizer = DefaultYieldOptimizer(adAdapterRegistry, cacherConfigurationFactory, adLoaderFactory, cacherFactory),
        adStorageController = adStorageController,
        appLifecycleProvider = appLifecycleProvider,
        appServices = appServices,
        appScope = appScope,
    )
}
