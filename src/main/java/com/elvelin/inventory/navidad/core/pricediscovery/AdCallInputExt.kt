package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/** Per-call input a price discovery reads. */
sealed interface AdCallInputExt {
    /** Waterfall floor price points (ascending) of an AdMob-style call. */
    data class AdMob(val wfPricePoints: List<BigDecimal>) : AdCallInputExt
}
