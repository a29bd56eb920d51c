/*
 * Declares what an ad adapter factory must do: report whether it serves a given network ID and
 * implementation, and build an adapter, which may be null.
 */
package com.elvelin.inventory.navidad.core.factories

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls

interface AdAdapterFactory {

    fun isMatchingFactory(
        adNetworkId: String,
        implementation: AdAdapterFactoryImpls
    ): Boolean

    fun createAdapter(creationContext: AdapterCreationContext): AdAdapter?
}
