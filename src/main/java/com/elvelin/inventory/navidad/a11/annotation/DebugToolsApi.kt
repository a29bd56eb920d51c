package com.elvelin.inventory.navidad.a11.annotation

/**
 * Marks members meant for debug tools only; apps and the SDK's ad flow do not use them.
 */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
internal annotation class DebugToolsApi
