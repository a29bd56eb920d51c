/*
 * Provides the privacy service, built with no arguments and scoped to one instance per component.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyServiceImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** Binds the privacy service. */
@Module
internal object A11PrivacyModule {
    @Provides
    @Singleton
    fun provideA11PrivacyService(): A11PrivacyService = A11PrivacyServiceImpl()
}
