package com.elvelin.inventory.navidad.core.adapters

/**
 * Extra data tracked with an adapter request or load.
 */
data class AdAdapterCallbackDispatcherParams(
    val networkName: String? = null,
    val tailMediationScore: Double? = null,
    val tailMediationAdjustmentFactor: Double? = null,
    val adCreativeKey: String? = null,
    val emittedAdPrice: String? = null,
)
