package com.elvelin.inventory.navidad.core.adapters.filters.context

/**
 * What adapter filters read about an adapter.
 *
 * @property staticIntegration whether the network is built into the SDK.
 * @property ibaAdapter whether the adapter's ad call serves interest-based ads.
 * @property storageCount ads of this adapter held in storage; [storageCap] the most it may hold.
 */
open class AdapterFilterContext(
    val staticIntegration: Boolean,
    val adapterIbaStatus: IbaStatus,
    val ibaAdapter: Boolean,
    val providerNetworkName: String?,
    val adUnitId: String?,
    val storageCount: Int,
    val storageCap: Int,
) {
    /**
     * Receiver of [adapterFilterContext].
     */
    class DslBuilder {
        var staticIntegration: Boolean = false
        var adapterIbaStatus: IbaStatus = IbaStatus.UNKNOWN
        var ibaAdapter: Boolean = false
        var providerNetworkName: String? = null
        var adUnitId: String = ""
        var storageCount: Int = 0
        var storageCap: Int = 1
    }
}

/**
 * Builds an [AdapterFilterContext] from the values [block] sets.
 */
fun adapterFilterContext(block: AdapterFilterContext.DslBuilder.() -> Unit): AdapterFilterContext =
    AdapterFilterContext.DslBuilder().apply(block).run {
        AdapterFilterContext(
            staticIntegration, adapterIbaStatus, ibaAdapter, providerNetworkName, adUnitId, storageCount, storageCap,
        )
    }
