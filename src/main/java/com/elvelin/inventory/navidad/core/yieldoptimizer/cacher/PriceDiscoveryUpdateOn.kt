package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

/** Which results update price discovery: load fills, revenue, or both. */
enum class PriceDiscoveryUpdateOn {
    LOAD,
    REVENUE,
    BOTH,
    ;

    companion object {
        /** Total: null or an unknown value gives [BOTH]. */
        fun fromBackendValue(value: String?): PriceDiscoveryUpdateOn =
            entries.firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) } ?: BOTH
    }
}
