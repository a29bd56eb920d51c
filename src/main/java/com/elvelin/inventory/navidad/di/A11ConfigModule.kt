/*
 * Supplies the remote-config service and the four parts it is built from: a fetcher over the
 * networking service, a persistence and a variant store over the shared persistence service, and a
 * work scheduler. Only the service is scoped; the fetcher, stores and scheduler are new objects on
 * each call, so whoever builds the service decides which instances it owns. The scheduler gets the
 * service through a Provider, so the service can be built first and looked up later.
 */
package com.elvelin.inventory.navidad.di

import android.content.Context
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.A11ConfigServiceImpl
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.IoCoroutineDispatcher
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import dagger.Module
import dagger.Provides
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the config service and its parts. The service must be a singleton: each `initialize`
 * adds a process-lifecycle observer.
 */
@Module
internal object A11ConfigModule {

    /**
     * In the hand-written component this runs once, from a lazy property, which is what makes the
     * scope hold; the parts passed in are built inline there and live as long as the service.
     */
    @Provides
    @Singleton
    fun provideConfigService(
        context: Context,
        fetcher: A11ConfigFetcher,
        persistence: A11ConfigPersistence,
        variantStore: A11ConfigVariantStore,
        scheduler: A11ConfigWorkScheduler,
        @DefaultCoroutineScope appScope: CoroutineScope,
        @IoCoroutineDispatcher ioDispatcher: CoroutineDispatcher,
    ): A11ConfigService =
        A11ConfigServiceImpl(context, fetcher, persistence, variantStore, scheduler, appScope, ioDispatcher)

    /**
     * Unscoped, so each call makes a new fetcher; it is handed the IO dispatcher and the
     * networking service it fetches through.
     */
    @Provides
    fun provideConfigFetcher(
        networkingService: NetworkingService,
        @IoCoroutineDispatcher ioDispatcher: CoroutineDispatcher,
    ): A11ConfigFetcher = A11ConfigFetcher(networkingService, ioDispatcher)

    /**
     * Unscoped, but it wraps the persistence service passed in, which is scoped in
     * InternalServiceModule, so every instance shares one storage backend.
     */
    @Provides
    fun provideConfigPersistence(persistenceService: PersistenceService): A11ConfigPersistence =
        A11ConfigPersistence(persistenceService)

    /**
     * Built over the same persistence service as the config persistence, so both read and write
     * through one backend.
     */
    @Provides
    fun provideConfigVariantStore(persistenceService: PersistenceService): A11ConfigVariantStore =
        A11ConfigVariantStore(persistenceService)

    /** [configService] is read only when due work runs, which breaks the service ↔ scheduler cycle. */
    @Provides
    fun provideConfigWorkScheduler(
        configService: Provider<A11ConfigService>,
        @DefaultCoroutineScope appScope: CoroutineScope,
        @IoCoroutineDispatcher ioDispatcher: CoroutineDispatcher,
    ): A11ConfigWorkScheduler = A11ConfigWorkScheduler(configService, appScope, ioDispatcher)
}
