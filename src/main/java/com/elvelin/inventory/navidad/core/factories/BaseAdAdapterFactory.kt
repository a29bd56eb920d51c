/*
 * Handles the matching side of AdAdapterFactory, while subclasses still create adapters. A
 * subclass supplies its network ID and the implementations it supports, and a request matches only
 * when the ID agrees ignoring case and the implementation is in the set.
 */
package com.elvelin.inventory.navidad.core.factories

import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls

internal abstract class BaseAdAdapterFactory : AdAdapterFactory {
    abstract val factoryImplementations: Set<AdAdapterFactoryImpls>
    abstract val adNetworkId: String?

    override fun isMatchingFactory(
        adNetworkId: String,
        implementation: AdAdapterFactoryImpls
    ): Boolean {
        // A null network ID means the factory matches no request, and this is logged at debug
        // level.
        if(this.adNetworkId == null) {
            logger().debug("No network was defined.")
            return false
        }
        return this.adNetworkId.equals(adNetworkId, ignoreCase = true)
                && factoryImplementations.contains(implementation)
    }
}
