/*
 * Provides the publisher provided signals context, built with no arguments and scoped so a single
 * instance is shared per component.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContextImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** Binds the publisher provided signals context. */
@Module
internal object A11ContextModule {
    /**
     * The component passes this one instance both to the lifecycle payload builder and into
     * AppServices.
     */
    @Provides
    @Singleton
    fun provideA11PublisherProvidedSignalsContext(): A11PublisherProvidedSignalsContext =
        A11PublisherProvidedSignalsContextImpl()
}
