/*
 * Interstitial ad contract with a mutable custom-parameter map and listener; load and show each
 * take an Activity.
 */
package com.elvelin.sirius.api

import android.app.Activity

interface InterstitialAd {

    var customParameters: Map<String, Any>
    var listener: InterstitialAdListener

    fun load(activity: Activity)
    fun show(activity: Activity)

}
