/*
 * The dispatcher hands this callback out once per load, so only one method runs, and none after
 * cleanup.
 */
package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.adapter.errors.AdRequestError

/**
 * Receives the result of one [AdAdapter.prepareNewAd].
 */
interface AdAdapterProcessorLoadCallback {
    fun adLoaded(adAdapter: AdAdapter)

    fun adLoadFailed(adAdapter: AdAdapter, loadError: AdRequestError)
}
