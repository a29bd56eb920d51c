package com.elvelin.sirius.api

/**
 * Events of an [MrecAd], delivered on the main thread.
 */
interface MrecAdListener {
    fun onMrecAdLoaded(adInfo: AdInfo)
    fun onMrecAdLoadFailed(error: LoadError)
    fun onMrecAdShown(adInfo: AdInfo)
    fun onMrecAdShowFailed(adInfo: AdInfo?, error: ShowError)
    fun onMrecAdClicked(adInfo: AdInfo)
    fun onMrecAdRevenue(adInfo: AdInfo)
}
