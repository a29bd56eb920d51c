/*
 * Callbacks for one interstitial; a load failure carries no AdInfo and a show failure may carry
 * null.
 */
package com.elvelin.sirius.api

/**
 * Events of an [InterstitialAd], delivered on the main thread.
 */
interface InterstitialAdListener {
    fun onInterstitialAdLoaded(adInfo: AdInfo)
    fun onInterstitialAdLoadFailed(error: LoadError)
    fun onInterstitialAdShown(adInfo: AdInfo)
    fun onInterstitialAdShowFailed(adInfo: AdInfo?, error: ShowError)
    fun onInterstitialAdClicked(adInfo: AdInfo)
    fun onInterstitialAdDismissed(adInfo: AdInfo)
    fun onInterstitialAdRevenue(adInfo: AdInfo)
}
