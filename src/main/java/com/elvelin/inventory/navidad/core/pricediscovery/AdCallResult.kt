package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/** Result of one ad call load, fed back to [PriceDiscovery.update]. */
sealed interface AdCallResult {
    /** Filled; [price] is the CPM the ad reported, null when unknown. */
    data class Fill(val price: BigDecimal?) : AdCallResult

    /** No fill, timeout or error. */
    data object NoFill : AdCallResult
}
