package com.elvelin.inventory.api.adapter.errors

/**
 * A failed adapter show, with a readable [message].
 */
data class AdShowError(
    val error: AdAdapterShowErrors,
    val message: String,
)
