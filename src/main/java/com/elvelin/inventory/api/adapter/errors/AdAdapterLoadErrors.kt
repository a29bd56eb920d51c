package com.elvelin.inventory.api.adapter.errors

/**
 * Why an adapter load failed. The loader turns [NO_FILL] into a no-fill and both [TIMEOUT] and
 * [SDK_TIMEOUT] into a timeout; the rest stay errors.
 */
enum class AdAdapterLoadErrors {
    NO_FILL,
    TIMEOUT,
    SDK_TIMEOUT,
    SDK_INTERNAL_ERROR,
}
