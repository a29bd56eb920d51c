/*
 * Dagger resolves lifecycle telemetry as a chain: persistence feeds the instance provider, which
 * joins environment info, config and the signals context in the payload builder, which joins
 * networking, the application scope and the IO dispatcher in the service.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecyclePayloadBuilder
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecyclePayloadBuilderImpl
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryServiceImpl
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.IoCoroutineDispatcher
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Binds lifecycle telemetry. The service and the instance provider are singletons, so one
 * sequence counter and instance id serve every payload.
 */
@Module
internal object TelemetryModule {

    /**
     * The qualifiers must match those on the scope and dispatcher bindings elsewhere in the
     * component, or Dagger reports a missing binding.
     */
    @Provides
    @Singleton
    fun provideLifecycleTelemetryService(
        payloadBuilder: LifecyclePayloadBuilder,
        configService: A11ConfigService,
        networkingService: NetworkingService,
        @DefaultCoroutineScope appScope: CoroutineScope,
        @IoCoroutineDispatcher ioDispatcher: CoroutineDispatcher,
    ): LifecycleTelemetryService =
        LifecycleTelemetryServiceImpl(payloadBuilder, configService, networkingService, appScope, ioDispatcher)

    /**
     * Unscoped, so each injection gets a new builder; the singleton service receives one when it
     * is created.
     */
    @Provides
    fun provideLifecyclePayloadBuilder(
        environmentInfo: EnvironmentInfo,
        configService: A11ConfigService,
        ppsContext: A11PublisherProvidedSignalsContext,
        instanceProvider: A11TelemetryInstanceProvider,
    ): LifecyclePayloadBuilder =
        LifecyclePayloadBuilderImpl(environmentInfo, configService, ppsContext, instanceProvider)

    @Provides
    @Singleton
    fun provideTelemetryInstanceProvider(persistenceService: PersistenceService): A11TelemetryInstanceProvider =
        A11TelemetryInstanceProvider(persistenceService)
}
