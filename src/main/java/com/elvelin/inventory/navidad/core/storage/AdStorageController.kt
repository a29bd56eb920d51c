package com.elvelin.inventory.navidad.core.storage

import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.callbackParams
import com.elvelin.inventory.navidad.core.adapters.AdAdapter

/**
 * The loaded ads of one ad unit, ready to show, oldest first. Thread-safe.
 */
class AdStorageController {

    private class Entry(val adapter: AdAdapter, val onConsumed: () -> Unit)

    private val entries = mutableListOf<Entry>()

    /**
     * Stores a loaded ad. [onConsumed] runs once, when the ad is taken for display.
     */
    @Synchronized
    fun addAdCallResult(adapter: AdAdapter, onConsumed: () -> Unit) {
        entries += Entry(adapter, onConsumed)
    }

    /**
     * Drops the stored ad of [adProviderId] loaded under [selectionHash] (the cacher's ads use
     * [AdCallbackParams.CACHER_SELECTION_ID]); onConsumed does not run.
     */
    @Synchronized
    fun expireAdResultForSelection(selectionHash: Long, adProviderId: String) {
        entries.removeAll {
            it.adapter.adProviderId == adProviderId && it.adapter.callbackParams().selectionId == selectionHash
        }
    }

    /** The ad the next [takeAd] returns, left in storage; null when none is stored. */
    @Synchronized
    fun peekAd(): AdAdapter? = entries.firstOrNull()?.adapter

    /**
     * Removes the oldest stored ad for display and runs its onConsumed (outside the lock);
     * null when none is stored.
     */
    fun takeAd(): AdAdapter? {
        val entry = synchronized(this) { entries.removeFirstOrNull() } ?: return null
        entry.onConsumed()
        return entry.adapter
    }
}
