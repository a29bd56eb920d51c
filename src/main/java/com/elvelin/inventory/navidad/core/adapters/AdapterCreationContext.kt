package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType

/**
 * What a factory needs to build an adapter for one ad call. Banner units get [Banner].
 */
sealed class AdapterCreationContext(val common: Common) {

    class FullScreen(common: Common) : AdapterCreationContext(common)

    class Banner(common: Common, val adSize: A11BannerAdSize) : AdapterCreationContext(common)

    /**
     * @property adCallId the ad call the adapter serves (its [AdAdapter.adProviderId]).
     * @property placements the network's placement keys from the ad call config.
     * @property isIba whether the ad call serves interest-based ads.
     * @property adNetworkName the configured network id, e.g. "applovin".
     */
    data class Common(
        val adCallId: String,
        val adUnit: AdUnits,
        val adAdapterType: AdAdapterType?,
        val factoryImpl: AdAdapterFactoryImpls,
        val placements: Map<String, String>,
        val isIba: Boolean,
        val adNetworkName: String?,
    )
}
