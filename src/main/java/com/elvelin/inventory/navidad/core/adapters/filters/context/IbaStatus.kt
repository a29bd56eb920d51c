package com.elvelin.inventory.navidad.core.adapters.filters.context

/**
 * Whether a network may serve interest-based ads, as last set from the user's privacy choices.
 * [UNKNOWN] until the user made one.
 */
enum class IbaStatus {
    UNKNOWN,
    ALLOWED,
    RESTRICTED,
}
