package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import java.math.BigDecimal

/** Result of one [AdLoader.load]; may be called on any thread, re-entrantly from `load`. */
interface AdLoaderCallback {
    fun adLoaded(
        adCallId: String,
        adInfo: AdInfo,
        floorPriceForActiveLoadPlaceholderCache: BigDecimal?,
        adAdapter: AdAdapter,
    )

    fun adLoadFailed(adCallId: String, error: AdLoaderError, adAdapter: AdAdapter)
}

/** Why a load failed. */
sealed class AdLoaderError {
    data object NoFill : AdLoaderError()

    /** A TIMEOUT or SDK_TIMEOUT of the adapter. */
    data object Timeout : AdLoaderError()

    data class Error(
        val adAdapterLoadError: AdAdapterLoadErrors,
        val errorMessage: String?,
        val errorCode: Int? = null,
        val errorDomain: String? = null,
    ) : AdLoaderError()
}
