package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.felis.base.logger.internal
import timber.log.Timber

/**
 * Internal log of the yield optimizer: every line goes to the internal Timber tree under [tag].
 */
internal object YoLog {
    fun d(tag: String, log: String) {
        Timber.internal(tag).d(log)
    }

    fun e(tag: String, log: String) {
        Timber.internal(tag).e(log)
    }
}
