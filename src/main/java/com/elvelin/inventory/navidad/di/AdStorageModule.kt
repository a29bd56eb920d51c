package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.core.storage.AdStorageController
import dagger.Module
import dagger.Provides

/**
 * Storage of loaded ads: a new [AdStorageController] per ad unit (unscoped).
 */
@Module
internal object AdStorageModule {
    @Provides
    fun provideAdStorageController(): AdStorageController = AdStorageController()
}
