package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinAdAdapterFactory
import com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationFactory
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import dagger.Module
import dagger.Provides

/**
 * The adapter factories the registry chooses from: AppLovin direct (DEFAULT) and AppLovin tail
 * mediation (TM).
 */
@Module
internal object AdAdapterFactoryModule {
    @Provides
    fun provideAdAdapterFactories(appServices: AppServices): List<AdAdapterFactory> = listOf(
        ApplovinAdAdapterFactory(appServices),
        ApplovinMediationFactory(appServices),
    )
}
