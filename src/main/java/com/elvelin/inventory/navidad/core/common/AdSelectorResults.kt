package com.elvelin.inventory.navidad.core.common

/**
 * Outcome of one selection by the yield optimizer.
 */
internal enum class AdSelectorResults {
    /** An ad went to the unit's storage. */
    AD_LOADED,

    /** Every candidate failed, or the cacher's notification timeout passed first. */
    NO_FILL,

    /** No ad call of the unit has an adapter. */
    NO_ADAPTERS,

    /** The yield-optimizer config of the unit cannot be used. */
    INVALID_CONFIG,

    /** The selection was cancelled, or the cacher shut down, before a result. */
    FINISHED_INTERRUPTED,
}
