package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import java.math.BigDecimal

/** Answer to one [AdCacher.load]; called exactly once. */
internal fun interface AdLoadCallback {
    fun onResult(result: AdSelectorResults)
}

/** Told when a filled ad is ready for storage; [onConsumed] must be called when storage hands it out. */
internal fun interface CachedAdObserver {
    fun onCached(adapter: AdAdapter, price: BigDecimal?, onConsumed: () -> Unit)
}

/** Told when a cached ad is dropped before use (e.g. its max age passed). */
internal fun interface PurgedAdObserver {
    fun onPurged(adapter: AdAdapter, reason: String)
}
