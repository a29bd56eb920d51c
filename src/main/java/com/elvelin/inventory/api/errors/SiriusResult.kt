package com.elvelin.inventory.api.errors

/**
 * The outcome of an SDK operation: a value, or the error that prevented it.
 */
sealed class SiriusResult<out T> {
    data class Success<out T>(val value: T) : SiriusResult<T>()

    data class Failure(val error: SiriusError) : SiriusResult<Nothing>()
}

/**
 * The value of a [SiriusResult.Success], or null for a [SiriusResult.Failure].
 */
fun <T> valueOrNull(result: SiriusResult<T>): T? = (result as? SiriusResult.Success)?.value
