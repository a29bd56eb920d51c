/*
 * Provides the process lifecycle provider, built with no arguments and scoped so units, cachers
 * and selectors all observe the same instance.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.AppLifecycleProviderImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** Binds the process-wide [AppLifecycleProvider]. */
@Module
internal object AppLifecycleModule {
    /**
     * Passed to the cacher factory, to each selector and to the unit factory, all from this one
     * instance.
     */
    @Provides
    @Singleton
    fun provideAppLifecycleProvider(): AppLifecycleProvider = AppLifecycleProviderImpl()
}
