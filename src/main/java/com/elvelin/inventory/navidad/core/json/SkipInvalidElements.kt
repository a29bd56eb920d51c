package com.elvelin.inventory.navidad.core.json

import com.squareup.moshi.JsonQualifier

/**
 * Marks a `List` whose elements that fail to parse are dropped instead of failing the whole parse
 * (see [SkipInvalidElementsListAdapter]).
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
internal annotation class SkipInvalidElements
