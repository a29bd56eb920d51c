package com.elvelin.inventory.api

import com.elvelin.inventory.navidad.core.adapters.AdAdapter

/**
 * Identifies the selection an ad came from. Ads loaded by a cacher carry [CACHER_SELECTION_ID]
 * and the id of that cacher.
 */
data class AdCallbackParams(
    val selectionId: Long,
    val cacherId: String? = null,
) {
    companion object {
        /** Selection id of every ad the cacher loads and stores. */
        const val CACHER_SELECTION_ID = 0L
    }
}

/** The params of the ad [AdAdapter] holds, from its request ([AdCallbackParams.CACHER_SELECTION_ID] without one). */
internal fun AdAdapter.callbackParams(): AdCallbackParams {
    val request = requestContext
    return AdCallbackParams(request?.selectionId ?: AdCallbackParams.CACHER_SELECTION_ID, request?.cacherId)
}
