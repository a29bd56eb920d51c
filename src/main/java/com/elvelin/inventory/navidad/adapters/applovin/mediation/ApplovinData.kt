/*
 * Init carries the SDK key, activity, flags and services needed to start AppLovin, while Success
 * is a marker that holds no state.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity

import com.elvelin.inventory.navidad.AppServices

internal sealed class ApplovinData {
    class Init(
        val sdkKey: String,
        val activity: Activity,
        val isIba: Boolean,
        val adNetworkName: String,
        val appServices: AppServices,
    ) : ApplovinData() {
        /**
         * Both helpers read developmentModeService on each call instead of storing a value when
         * Init is built.
         */
        fun isDevMode() = appServices.developmentModeService.isDevMode()
        fun getTestAds() = appServices.developmentModeService.getShowTestAds()
    }

    object Success : ApplovinData()
}
