/*
 * Maps four common service interfaces to their implementations, and tells Dagger how to build an
 * RTB notification handler and the AppServices bundle. Each @Binds method wires an interface to
 * its Impl class, so any injection point that asks for the interface gets the implementation,
 * which Dagger must be able to construct on its own. provideAppServices draws ten services from
 * the graph and packs them into one AppServices object. Three of them are LegislationService,
 * AdProviderService and AppContextService, which come from the bindings above. Every binding is
 * @Singleton, so each object is built once per component and shared.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.o7.services.AdProviderService
import com.elvelin.inventory.navidad.o7.services.AdProviderServiceImpl
import com.elvelin.inventory.navidad.o7.services.AppContextService
import com.elvelin.inventory.navidad.o7.services.AppContextServiceImpl
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.LegislationServiceImpl
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl
import com.elvelin.inventory.navidad.o7.services.PersistenceService

import dagger.Binds
import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Dagger module of common dependencies used by Navidad.
 */
@Module
interface CommonComponentsModule {
    @Binds
    @Singleton
    fun bindNetworkService(networkingService: NetworkingServiceImpl): NetworkingService

    @Binds
    @Singleton
    fun bindAppContextService(appContextService: AppContextServiceImpl): AppContextService

    /**
     * AppServices takes an AdProviderService, so changing this binding also changes the provider
     * inside the AppServices bundle.
     */
    @Binds
    @Singleton
    fun bindAdProviderService(adProviderService: AdProviderServiceImpl): AdProviderService

    @Binds
    @Singleton
    fun bindLegislationService(legislationService: LegislationServiceImpl): LegislationService

    @Module
    companion object {
        /**
         * Provide a handler for RTB notifications.
         *
         * @return A [RtbNotificationHandler].
         */
        @Provides
        @Singleton
        @JvmStatic
        fun provideRtbNotificationHandler(): RtbNotificationHandler = RtbNotificationHandler()

        /**
         * Provide an instance of [AppServices]
         *
         * @return A [AppServices]
         */
        @Provides
        @Singleton
        @JvmStatic
        fun provideAppServices(
            configService: A11ConfigService,
            privacyService: A11PrivacyService,
            developmentModeService: A11DevelopmentModeService,
            persistenceService: PersistenceService,
            legislationService: LegislationService,
            publisherProvidedSignalsContext: A11PublisherProvidedSignalsContext,
            adProviderService: AdProviderService,
            appContextService: AppContextService,
            taskExecutorService: TaskExecutorService,
            lifecycleTelemetry: LifecycleTelemetryService,
        ): AppServices =
            AppServices(
                configService = configService,
                developmentModeService = developmentModeService,
                privacyService = privacyService,
                persistenceService = persistenceService,
                legislationService = legislationService,
                adProviderService = adProviderService,
                appContextService = appContextService,
                taskExecutorService = taskExecutorService,
                publisherProvidedSignalsContext = publisherProvidedSignalsContext,
                lifecycleTelemetry = lifecycleTelemetry,
            )
    }
}
