package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CacherConfiguration
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.TimeoutGraceEma
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.AdCacheRetriever

/**
 * What [CacherConfigurationFactory.create] builds for one ad unit's cacher. [adapterFactories] is
 * keyed by ad call id.
 */
internal class CacherComponents(
    val configuration: CacherConfiguration,
    val priceDiscovery: PriceDiscovery,
    val adapterFactories: Map<String, () -> AdAdapter>,
    val retriever: AdCacheRetriever,
    val timeoutGraceEmaStore: TimeoutGraceEma.Store,
)
