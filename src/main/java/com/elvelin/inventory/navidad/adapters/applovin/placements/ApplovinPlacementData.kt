package com.elvelin.inventory.navidad.adapters.applovin.placements

/**
 * The AppLovin keys of an ad call's placement map: `sdkKey` and `adUnitId` (empty when absent).
 */
internal data class ApplovinPlacementData(
    val sdkKey: String,
    val adUnitId: String,
) {
    companion object {
        fun makeFrom(placements: Map<String, String>) = ApplovinPlacementData(
            sdkKey = placements["sdkKey"].orEmpty(),
            adUnitId = placements["adUnitId"].orEmpty(),
        )
    }
}
