package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/** What a [PriceDiscovery] may ask the cacher. */
internal interface PriceDiscoveryContext {
    /** True while some ad call is loading or has its ad cached. */
    fun anyActiveCalls(): Boolean

    /** Highest price among the cached ads, null when none is cached or priced. */
    val highestCachedPrice: BigDecimal?

    /** The ad calls neither loading, cached, showing nor asleep, in configuration order. */
    fun availableAdCalls(): List<AdCall>

    /** A random one of [availableAdCalls], null when there is none. */
    fun getRandomAdCall(): AdCall? = availableAdCalls().randomOrNull()
}
