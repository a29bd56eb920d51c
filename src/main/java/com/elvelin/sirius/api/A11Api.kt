/*
 * Declares the SDK entry surface, which can be initialized with an application, a key, and either
 * a config string or host URLs. It hands out ad objects per ad unit id and keeps a set of loggers.
 */
package com.elvelin.sirius.api

import android.app.Activity
import android.app.Application

interface A11Api {
    /**
     * The two init overloads differ only in how configuration is supplied: one string here, a list
     * of host URLs below.
     */
    fun init(application: Application, appKey: String, staticConfig: String)
    fun init(application: Application, appKey: String, hostUrls: List<String>)
    fun setTestAds(enabled: Boolean)
    fun launchDebugMenu(activity: Activity)
    fun getInterstitialAd(adUnitId: String): InterstitialAd
    fun getRewardedAd(adUnitId: String): RewardedAd
    fun getBannerAd(adUnitId: String): BannerAd
    fun getMrecAd(adUnitId: String): MrecAd
    fun addLogger(logger: Logger)
    fun removeLogger(logger: Logger)
    val privacy: Privacy
    val publisherProvidedSignals: PublisherProvidedSignals
}
