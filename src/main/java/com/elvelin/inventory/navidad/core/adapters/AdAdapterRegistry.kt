package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.AdCallConfig
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

/**
 * Maps ad call configs to the adapter factories that serve them.
 */
internal class AdAdapterRegistry(private val adAdapterFactories: List<AdAdapterFactory>) {

    /**
     * One adapter factory per ad call id, in config order (a repeated id: the last wins). An ad
     * call is left out when no factory matches its network and factory implementation, when the
     * factory yields no adapter for the unit's type, or when that adapter is disabled.
     */
    fun getAdAdapterFactoriesForYo(
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adAdapterConfigs: List<AdCallConfig>,
    ): Map<String, () -> AdAdapter> {
        val adUnit = adUnitConfig.adUnit.adUnit
        val result = LinkedHashMap<String, () -> AdAdapter>()
        for (config in adAdapterConfigs) {
            val factory = adAdapterFactories.firstOrNull { it.isMatchingFactory(config.network, config.factoryImpl) }
            val creationContext = creationContext(config, adUnit, publisherAdConfig)
            val probe = factory?.createAdapter(creationContext)
            val disabled = probe?.disabled
            probe?.cleanup()
            if (factory == null || probe == null || disabled != null) {
                logger().debug("No adapter for ad call ${config.adCall} (${config.network}): disabled=$disabled")
                continue
            }
            result[config.adCall] = {
                checkNotNull(factory.createAdapter(creationContext)) { "No adapter for ad call ${config.adCall}" }
            }
        }
        return result
    }

    private fun creationContext(
        config: AdCallConfig,
        adUnit: AdUnits,
        publisherAdConfig: PublisherAdConfig,
    ): AdapterCreationContext {
        val common = AdapterCreationContext.Common(
            adCallId = config.adCall,
            adUnit = adUnit,
            adAdapterType = config.adAdapterType,
            factoryImpl = config.factoryImpl,
            placements = config.placement,
            isIba = config.iba,
            adNetworkName = config.network,
        )
        return if (adUnit.type == AdTypes.BANNER) {
            AdapterCreationContext.Banner(common, publisherAdConfig.bannerAdSize ?: A11BannerAdSize.Standard)
        } else {
            AdapterCreationContext.FullScreen(common)
        }
    }
}
