/*
 * Provides the environment info from the base library, built fresh from the context on each call.
 */
package com.elvelin.inventory.navidad.di

import android.content.Context
import com.elvelin.felis.core.info.EnvironmentInfo
import dagger.Module
import dagger.Provides

/** Binds what the base library offers. */
@Module
internal object FelisModule {
    @Provides
    fun provideEnvironmentInfo(context: Context): EnvironmentInfo = EnvironmentInfo(context)
}
