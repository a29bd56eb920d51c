/*
 * Provides the persistence service over the app context and the price-discovery state store over
 * it, both scoped, so all state is read and written through one backend per component.
 */
package com.elvelin.inventory.navidad.di

import android.content.Context
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import com.elvelin.inventory.navidad.o7.services.PersistenceServiceImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** Binds the persistence service and the price-discovery state store over it. */
@Module
internal object InternalServiceModule {
    /**
     * Shared by the config stores, telemetry, AppServices and the state store below.
     */
    @Provides
    @Singleton
    fun providePersistenceService(context: Context): PersistenceService = PersistenceServiceImpl(context)

    /**
     * One store, so every cacher configuration works against the same persisted price-discovery
     * state.
     */
    @Provides
    @Singleton
    fun providePriceDiscoveryStateStore(persistenceService: PersistenceService): PriceDiscoveryStateStore =
        PriceDiscoveryStateStore(persistenceService)
}
