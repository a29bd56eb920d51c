package com.elvelin.sirius.api

/**
 * Events of a [RewardedAd], delivered on the main thread. [onRewardedAdCompleted] means the user
 * earned the reward.
 */
interface RewardedAdListener {
    fun onRewardedAdLoaded(adInfo: AdInfo)
    fun onRewardedAdLoadFailed(error: LoadError)
    fun onRewardedAdShown(adInfo: AdInfo)
    fun onRewardedAdShowFailed(adInfo: AdInfo?, error: ShowError)
    fun onRewardedAdClicked(adInfo: AdInfo)
    fun onRewardedAdDismissed(adInfo: AdInfo)
    fun onRewardedAdCompleted(adInfo: AdInfo)
    fun onRewardedAdRevenue(adInfo: AdInfo)
}
