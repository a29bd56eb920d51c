/*
 * Builds the object graph by hand: scoped bindings are lazy properties, so each is made at most
 * once per component and only on first read, while the dispatchers are plain fields. Cycles are
 * cut with lambdas that read a lazy property later: the provider service gets AppServices and the
 * registry that way, the config scheduler gets the config service, and the AppServices factory
 * gets every service as a lambda. appServices and lifecycleTelemetryService are the entry points;
 * reading one builds only what it reaches. Kotlin's default lazy is synchronized, so concurrent
 * first reads still produce one instance.
 */
package com.elvelin.inventory.navidad.di

import android.content.Context
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.O7AdsNavidad
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.o7.services.AdProviderService
import com.elvelin.inventory.navidad.o7.services.AdProviderServiceImpl
import com.elvelin.inventory.navidad.o7.services.AppContextService
import com.elvelin.inventory.navidad.o7.services.AppContextServiceImpl
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.LegislationServiceImpl
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl
import javax.inject.Provider

/**
 * [NavidadComponent] written by hand (no Dagger processor runs): it calls the modules' `@Provides`
 * functions itself. Every `@Singleton` binding is built once per component, on first use
 * (`by lazy`); unscoped bindings are built where they are needed. [AppServices] comes from the
 * checked-in [CommonComponentsModule_Companion_ProvideAppServicesFactory].
 */
internal class DaggerNavidadComponent private constructor(
    private val context: Context,
) : NavidadComponent {

    /**
     * Lazy so MainScope is created on first read; this one scope is shared by the config service,
     * telemetry, cachers and ad units.
     */
    private val defaultScope by lazy { CoroutinesModule.provideDefaultCoroutineScope() }
    /**
     * Dispatchers.IO is a global object, so an eager field costs nothing and needs no scoping.
     */
    private val ioDispatcher = CoroutinesModule.provideIoCoroutineDispatcher()
    /**
     * Unqualified main dispatcher, passed to the cacher factory and to every ad unit for listener
     * calls.
     */
    private val mainDispatcher = CoroutinesModule.provideMainCoroutineDispatcher()

    // CommonComponentsModule's @Binds, scoped.
    private val networkingService: NetworkingService by lazy { NetworkingServiceImpl() }
    /**
     * Holds the context handed to create; built only when AppServices first asks for it.
     */
    private val appContextService: AppContextService by lazy { AppContextServiceImpl(context) }
    private val legislationService: LegislationService by lazy { LegislationServiceImpl() }
    /**
     * AppServices and the registry go in as lambdas reading their lazy properties, and both lead
     * back to this service through the AppServices factory, so reading them here would reenter
     * this initializer; the lambdas defer that read until a unit is created. The loader and cacher
     * factories are built inline here and kept only by the unit factory.
     */
    private val adProviderService: AdProviderService by lazy {
        AdProviderServiceImpl(
            AdUnitModule.provideAdUnitFactory(
                appContext = context,
                appServices = Provider { appServices },
                adAdapterRegistry = Provider { adAdapterRegistry },
                cacherConfigurationFactory = cacherConfigurationFactory,
                adLoaderFactory = AdSelectionComponentsModule.provideAdLoaderFactory(taskExecutorService),
                cacherFactory = AdSelectionComponentsModule.provideCacherFactory(
                    appScope = defaultScope,
                    appLifecycleProvider = appLifecycleProvider,
                    lifecycleTelemetry = lifecycleTelemetryService,
                    mainDispatcher = mainDispatcher,
                ),
                appLifecycleProvider = appLifecycleProvider,
                appScope = defaultScope,
                mainDispatcher = mainDispatcher,
                lifecycleTelemetry = lifecycleTelemetryService,
            ),
        )
    }

    /**
     * The one persistence service shared by the state store, config persistence, variant store,
     * telemetry instance provider and AppServices.
     */
    private val persistenceService by lazy { InternalServiceModule.providePersistenceService(context) }
    /**
     * Read first by the cacher configuration factory, which the unit factory needs.
     */
    private val priceDiscoveryStateStore by lazy {
        InternalServiceModule.providePriceDiscoveryStateStore(persistenceService)
    }
    private val privacyService by lazy { A11PrivacyModule.provideA11PrivacyService() }
    private val developmentModeService by lazy { A11DevelopmentModule.provideA11DevelopmentModeService() }
    private val ppsContext by lazy { A11ContextModule.provideA11PublisherProvidedSignalsContext() }
    private val taskExecutorService by lazy { TaskExecutorModule.provideTaskExecutorService() }
    private val appLifecycleProvider by lazy { AppLifecycleModule.provideAppLifecycleProvider() }

    /**
     * Fetcher, persistence, variant store and scheduler are created once, inside this initializer,
     * and held only by the service.
     */
    private val configService: A11ConfigService by lazy {
        A11ConfigModule.provideConfigService(
            context = context,
            fetcher = A11ConfigModule.provideConfigFetcher(networkingService, ioDispatcher),
            persistence = A11ConfigModule.provideConfigPersistence(persistenceService),
            variantStore = A11ConfigModule.provideConfigVariantStore(persistenceService),
            // The scheduler reaches the service only when due work runs, which breaks the cycle.
            scheduler = A11ConfigModule.provideConfigWorkScheduler(Provider { configService }, defaultScope, ioDispatcher),
            appScope = defaultScope,
            ioDispatcher = ioDispatcher,
        )
    }

    /**
     * Built over the shared persistence service and used only by the lifecycle payload builder.
     */
    private val telemetryInstanceProvider by lazy { TelemetryModule.provideTelemetryInstanceProvider(persistenceService) }

    /**
     * Both the payload builder and the telemetry service get the same config service; the
     * environment info is made fresh here and kept by the builder.
     */
    override val lifecycleTelemetryService: LifecycleTelemetryService by lazy {
        TelemetryModule.provideLifecycleTelemetryService(
            payloadBuilder = TelemetryModule.provideLifecyclePayloadBuilder(
                environmentInfo = FelisModule.provideEnvironmentInfo(context),
                configService = configService,
                ppsContext = ppsContext,
                instanceProvider = telemetryInstanceProvider,
            ),
            configService = configService,
            networkingService = networkingService,
            appScope = defaultScope,
            ioDispatcher = ioDispatcher,
        )
    }

    /**
     * One per component over the shared state store, captured by the unit factory for all units.
     */
    private val cacherConfigurationFactory by lazy {
        AdSelectionComponentsModule.provideCacherConfigurationFactory(priceDiscoveryStateStore)
    }

    /**
     * Reading this reads appServices, so it must not run while appServices is being built; the
     * provider service reaches it only through a lambda.
     */
    private val adAdapterRegistry by lazy {
        AdSelectionComponentsModule.provideAdAdapterRegistry(AdAdapterFactoryModule.provideAdAdapterFactories(appServices))
    }

    /**
     * Created eagerly with the component, but each argument is a lambda that reads its lazy
     * property only when the factory asks, so no service is built here.
     */
    private val appServicesFactory = CommonComponentsModule_Companion_ProvideAppServicesFactory.create(
        { configService },
        { privacyService },
        { developmentModeService },
        { persistenceService },
        { legislationService },
        { ppsContext },
        { adProviderService },
        { appContextService },
        { taskExecutorService },
        { lifecycleTelemetryService },
    )

    /**
     * Lazy keeps one instance per component even if the factory's get() would build a new one on
     * each call.
     */
    override val appServices: AppServices by lazy { appServicesFactory.get() }

    /**
     * Each create builds a new component, so scoped bindings are single per component, not per
     * process.
     */
    private class Factory : NavidadComponent.Factory {
        override fun create(context: Context, o7AdsNavidad: O7AdsNavidad): NavidadComponent =
            DaggerNavidadComponent(context)
    }

    /**
     * Returns a new Factory on every call; nothing is cached here.
     */
    companion object {
        fun factory(): NavidadComponent.Factory = Factory()
    }
}
