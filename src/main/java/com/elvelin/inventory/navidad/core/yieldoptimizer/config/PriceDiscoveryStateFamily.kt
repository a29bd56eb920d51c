package com.elvelin.inventory.navidad.core.yieldoptimizer.config

/**
 * Strategies of one family share persisted price-discovery state; a change of family wipes it.
 */
internal enum class PriceDiscoveryStateFamily {
    NONE,
    DYNAMIC,
    HYBRID,
}
