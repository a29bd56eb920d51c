package com.elvelin.inventory.navidad.o7.services

import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.sirius.api.BannerAd
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.RewardedAd
import javax.inject.Inject

/**
 * Builds a new ad unit with its own selector, storage and display.
 */
internal fun interface AdUnitFactory {
    fun create(adUnit: AdUnits): AdType
}

/**
 * Keeps one unit per ad unit id (and type), created by [adUnitFactory] on first request.
 */
class AdProviderServiceImpl @Inject internal constructor(
    private val adUnitFactory: AdUnitFactory,
) : AdProviderService {

    private val units = HashMap<AdUnits, AdType>()

    override fun getInterstitial(adUnitId: String) = unit(adUnitId, AdTypes.INTERSTITIAL) as InterstitialAd

    override fun getRewarded(adUnitId: String) = unit(adUnitId, AdTypes.REWARDED) as RewardedAd

    override fun getBanner(adUnitId: String) = unit(adUnitId, AdTypes.BANNER) as BannerAd

    override fun getMrec(adUnitId: String) = unit(adUnitId, AdTypes.MREC) as MrecAd

    @Synchronized
    private fun unit(adUnitId: String, type: AdTypes): AdType {
        val adUnit = AdUnits(id = adUnitId, type = type)
        return units.getOrPut(adUnit) { adUnitFactory.create(adUnit) }
    }
}
