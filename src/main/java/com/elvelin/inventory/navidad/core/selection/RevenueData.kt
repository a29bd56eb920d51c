package com.elvelin.inventory.navidad.core.selection

import java.math.BigDecimal

/**
 * Revenue of a fill or an impression as the network reports it: [revenue] is per impression
 * (e.g. 0.002 USD), [precision] the network's precision name (e.g. "exact").
 */
data class RevenueData(
    val networkName: String?,
    val revenue: BigDecimal?,
    val precision: String?,
    val creativeId: String?,
)
