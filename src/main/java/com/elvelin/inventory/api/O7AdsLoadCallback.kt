package com.elvelin.inventory.api

import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.sirius.api.AdInfo

/**
 * Result of one load. Exactly one of the two is called per load.
 */
interface O7AdsLoadCallback {
    fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams)

    fun onAdLoadFailed(error: SiriusError)
}
