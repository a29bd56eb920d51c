/*
 * Provides the task executor, built with no arguments and scoped so the loader factory and
 * AppServices use one instance per component.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.TaskExecutorServiceImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** Binds the task executor. */
@Module
internal object TaskExecutorModule {
    @Provides
    @Singleton
    fun provideTaskExecutorService(): TaskExecutorService = TaskExecutorServiceImpl()
}
