/*
 * An ad call is either dynamically priced or fixed at a floor price.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

sealed interface AdCallType {
    data object Dynamic : AdCallType
    data class Fixed(val floorPrice: BigDecimal) : AdCallType
}
