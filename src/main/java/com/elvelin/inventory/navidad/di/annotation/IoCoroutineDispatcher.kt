package com.elvelin.inventory.navidad.di.annotation

import javax.inject.Qualifier

/**
 * Qualifies the IO CoroutineDispatcher.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
internal annotation class IoCoroutineDispatcher
