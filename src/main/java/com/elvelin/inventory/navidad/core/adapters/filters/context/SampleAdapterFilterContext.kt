/*
 * Extends the filter context with a count of started loads and adds a chaining builder; each
 * setter stores one value and returns the builder, and build creates the context from whatever was
 * set.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

/**
 * An [AdapterFilterContext] that also knows how many loads the adapter started ([loadCount]).
 */
class SampleAdapterFilterContext(
    staticIntegration: Boolean,
    adapterIbaStatus: IbaStatus,
    ibaAdapter: Boolean,
    providerNetworkName: String?,
    adUnitId: String?,
    storageCount: Int,
    storageCap: Int,
    val loadCount: Int,
) : AdapterFilterContext(
    staticIntegration, adapterIbaStatus, ibaAdapter, providerNetworkName, adUnitId, storageCount, storageCap,
) {
    /**
     * Unset fields keep the DSL builder's defaults, except the ad unit id, which stays null rather
     * than empty.
     */
    class Builder {
        private var staticIntegration = false
        private var ibaStatus = IbaStatus.UNKNOWN
        private var iba = false
        private var loads = 0
        private var network: String? = null
        private var adUnitId: String? = null
        private var stored = 0
        private var cap = 1

        fun isStaticIntegration(staticIntegration: Boolean) = apply { this.staticIntegration = staticIntegration }

        fun adapterIbaStatus(ibaStatus: IbaStatus) = apply { this.ibaStatus = ibaStatus }

        fun isIbaAdapter(ibaAdapter: Boolean) = apply { iba = ibaAdapter }

        fun loadCount(loadCount: Int) = apply { loads = loadCount }

        fun networkName(networkName: String) = apply { network = networkName }

        fun adUnit(adUnitId: String?) = apply { this.adUnitId = adUnitId }

        fun storageCount(storageCount: Int) = apply { stored = storageCount }

        fun storageCap(storageCap: Int) = apply { cap = storageCap }

        /**
         * Arguments go by position; stored, cap and loads are all Int, so swapping them would
         * still compile.
         */
        fun build() = SampleAdapterFilterContext(staticIntegration, ibaStatus, iba, network, adUnitId, stored, cap, loads)
    }
}
