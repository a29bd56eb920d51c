/*
 * Provides the development-mode service, built with no arguments and scoped so every consumer in a
 * component sees the same instance.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeServiceImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** Binds the development-mode service. */
@Module
internal object A11DevelopmentModule {
    /**
     * In the component this is read only through the AppServices factory lambda.
     */
    @Provides
    @Singleton
    fun provideA11DevelopmentModeService(): A11DevelopmentModeService = A11DevelopmentModeServiceImpl()
}
