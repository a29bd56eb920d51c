/*
 * Sends SDK debug messages to Timber under the fixed tag navidad; logger() returns the single
 * object.
 */
package com.elvelin.inventory.navidad.logging

import com.elvelin.felis.base.logger.internal
import timber.log.Timber

/**
 * The SDK's internal debug log.
 */
internal fun logger(): NavidadLogger = NavidadLogger

internal object NavidadLogger {
    private const val TAG = "navidad"

    fun debug(message: String) {
        Timber.internal(TAG).d(message)
    }
}
