package com.elvelin.inventory.navidad.o7.services

import com.elvelin.sirius.api.BannerAd
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.RewardedAd

/**
 * Creates and keeps the ad units: one unit per ad unit id, the same unit for the same id.
 */
interface AdProviderService {
    fun getInterstitial(adUnitId: String): InterstitialAd
    fun getRewarded(adUnitId: String): RewardedAd
    fun getBanner(adUnitId: String): BannerAd
    fun getMrec(adUnitId: String): MrecAd
}
