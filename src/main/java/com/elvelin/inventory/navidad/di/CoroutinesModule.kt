package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.IoCoroutineDispatcher
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

/** Binds the coroutine scope and dispatchers. */
@Module
internal object CoroutinesModule {
    /** The application-wide scope, one per component. */
    @Provides
    @Singleton
    @DefaultCoroutineScope
    fun provideDefaultCoroutineScope(): CoroutineScope = MainScope()

    @Provides
    @IoCoroutineDispatcher
    fun provideIoCoroutineDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /** The main dispatcher the ad units deliver listener calls on. */
    @Provides
    fun provideMainCoroutineDispatcher(): CoroutineDispatcher = Dispatchers.Main
}
