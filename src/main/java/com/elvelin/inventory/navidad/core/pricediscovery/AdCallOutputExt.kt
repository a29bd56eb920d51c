/*
 * Extra output attached to an ad call; the AdMob case carries a price ceiling.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

sealed interface AdCallOutputExt {
    data class AdMob(val ceil: BigDecimal) : AdCallOutputExt
}
