package com.elvelin.inventory.api.errors

/**
 * An SDK error: what went wrong ([code]) and, when known, the exception behind it.
 */
data class SiriusError(val code: SiriusErrorCode, val throwable: Throwable? = null)
