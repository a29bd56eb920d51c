/*
 * Banner ad contract with mutable parameters, listener and size, load and show calls that each
 * take an Activity, and an adView property.
 */
package com.elvelin.sirius.api

import android.app.Activity
import android.view.View

interface BannerAd {

    var customParameters: Map<String, Any>
    var listener: BannerAdListener
    var adSize: BannerAdSize
    val adView: View

    fun load(activity: Activity)
    fun show(activity: Activity)

}
