package com.elvelin.sirius.api

/**
 * Why a load failed, as the ad listeners report it.
 */
enum class LoadError {
    /** No valid host URL was given at init, so no config can be fetched. */
    INVALID_HOST_URL,
    NO_FILL,
    NO_ADAPTERS,
    CONFIG_UNAVAILABLE,
    AD_UNIT_UNKNOWN,
    INVALID_CONFIG,
    INTERNAL_ERROR,
}
