package com.elvelin.sirius.api

/**
 * Events of a [BannerAd], delivered on the main thread.
 */
interface BannerAdListener {
    fun onBannerAdLoaded(adInfo: AdInfo)
    fun onBannerAdLoadFailed(error: LoadError)
    fun onBannerAdShown(adInfo: AdInfo)
    fun onBannerAdShowFailed(adInfo: AdInfo?, error: ShowError)
    fun onBannerAdClicked(adInfo: AdInfo)
    fun onBannerAdRevenue(adInfo: AdInfo)
}
