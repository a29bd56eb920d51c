package com.elvelin.inventory.api.adapter.errors

/**
 * A failed adapter load: the mapped [adAdapterLoadError] plus the network's own message, code and
 * error domain when it gave them.
 */
data class AdRequestError(
    val adAdapterLoadError: AdAdapterLoadErrors,
    val errorMessage: String?,
    val errorCode: Int? = null,
    val errorDomain: String? = null,
)
