package com.elvelin.inventory.navidad.ads.banners.core

import android.app.Activity
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.navidad.core.display.AdShowLifecycleListener

/**
 * Selects (loads) the ads of one unit, of any type. Activity, size and parameters must be set
 * before selection starts, because it reads them.
 */
internal interface BannerAdSelectorController : AdShowLifecycleListener {
    /** Gets the unit's autoLoad flag from the config at each selection. */
    fun setAutoLoadListener(listener: (Boolean) -> Unit)

    fun setActivity(activity: Activity)

    fun setAdSize(adSize: A11BannerAdSize)

    fun setCustomParameters(customParameters: Map<String, Any?>?)

    /** Waits until the app is in the started state, then runs [startSelection]. */
    suspend fun startSelectionWhenAppInStartedState(activity: Activity, callback: O7AdsLoadCallback)

    /** Runs one selection and answers [callback] once. */
    suspend fun startSelection(activity: Activity, callback: O7AdsLoadCallback)
}
