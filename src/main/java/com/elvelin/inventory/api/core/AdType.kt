package com.elvelin.inventory.api.core

import android.app.Activity
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.sirius.api.BannerAd

/**
 * An ad unit of one [AdUnits] id and type.
 */
internal interface AdType {
    val adUnit: AdUnits

    /**
     * A banner unit. It is also the public [BannerAd], so the SDK hands it out as is. The members
     * below are used only in tests.
     */
    interface Banner : AdType, BannerAd {
        suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback)

        suspend fun preloadBanners(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback)

        fun hide()
    }
}
