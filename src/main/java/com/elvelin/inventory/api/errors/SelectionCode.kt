package com.elvelin.inventory.api.errors

/**
 * Why a selection (a load) ended without an ad.
 */
enum class SelectionCode(override val id: String) : SiriusErrorCode {
    NO_FILL("selection-no-fill"),
    NO_ADAPTERS("selection-no-adapters"),
    INVALID_CONFIG("selection-invalid-config"),
    AD_UNIT_UNKNOWN("selection-ad-unit-unknown"),
    INTERRUPTED("selection-interrupted"),
}
