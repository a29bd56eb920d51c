/*
 * Contract for showing a banner in a given host view for an activity, reporting through a show
 * callback, hiding it, and holding a lifecycle listener and auto-load flag that its owner sets.
 */
package com.elvelin.inventory.navidad.ads.banners

import android.app.Activity
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener

internal interface BannerAdDisplayController {

    var adShowLifecycleListener: AdShowLifecycleListener

    fun show(
        hostView: A11ModalHostView,
        activity: Activity,
        o7AdsShowCallback: O7AdsShowCallback,
    )

    fun hide()

    var autoLoad: Boolean
}
