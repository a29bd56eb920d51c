/*
 * Declares the Dagger component that joins the sixteen listed modules into one graph, exposed
 * through NavidadGraph and NavidadDebugGraph. The companion keeps a single process-wide instance,
 * built once from a Context and an O7AdsNavidad.
 */
package com.elvelin.inventory.navidad.di

import android.content.Context

import com.elvelin.inventory.navidad.O7AdsNavidad
import com.elvelin.inventory.navidad.di.global.NavidadDebugGraph
import com.elvelin.inventory.navidad.di.global.NavidadGraph

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Component(
    modules = [
        A11ConfigModule::class,
        A11PrivacyModule::class,
        AdStorageModule::class,
        AdUnitModule::class,
        AdSelectionComponentsModule::class,
        AdDisplayComponentsModule::class,
        CommonComponentsModule::class,
        CoroutinesModule::class,
        FelisModule::class,
        TaskExecutorModule::class,
        AdAdapterFactoryModule::class,
        InternalServiceModule::class,
        AppLifecycleModule::class,
        A11ContextModule::class,
        A11DevelopmentModule::class,
        TelemetryModule::class,
    ],
)
@Singleton
internal interface NavidadComponent :
    NavidadGraph,
    NavidadDebugGraph {
    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance context: Context,
            @BindsInstance o7AdsNavidad: O7AdsNavidad,
        ): NavidadComponent
    }

    companion object {
        @Volatile
        private var instance: NavidadComponent? = null

        /**
         * Creates an instance of [NavidadComponent] and stores it, to be accessible via [instance]. If it already exists,
         * it will be returned instead.
         */
        internal fun create(
            context: Context,
            o7AdsNavidad: O7AdsNavidad,
        ): NavidadComponent =
            instance ?: synchronized(this) {
                // Checked again under the lock because another thread may have built the component
                // while this one waited. Once an instance exists, the arguments of later calls are
                // ignored, and the application context is passed so the singleton does not keep an
                // Activity.
                instance
                    ?: DaggerNavidadComponent
                        .factory()
                        .create(
                            context.applicationContext,
                            o7AdsNavidad,
                        ).also {
                            instance = it
                        }
            }
    }
}
