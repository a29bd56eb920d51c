/*
 * Rewarded ad contract with the same shape as the interstitial one, using a RewardedAdListener
 * instead.
 */
package com.elvelin.sirius.api

import android.app.Activity

interface RewardedAd {

    var customParameters: Map<String, Any>
    var listener: RewardedAdListener

    fun load(activity: Activity)
    fun show(activity: Activity)

}
