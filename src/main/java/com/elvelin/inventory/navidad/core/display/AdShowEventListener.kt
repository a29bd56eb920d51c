package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.api.adapter.errors.AdShowError

/**
 * Show events of one adapter, set on its callback dispatcher by the display before the show.
 */
internal interface AdShowEventListener {
    /** The adapter is about to show the ad (invokeAdShown). */
    fun onAdWillShow()

    /** The ad network displayed the ad (invokeAdShownCallback). */
    fun onAdShown()

    fun onAdShowFailed(error: AdShowError)

    fun onAdClicked()

    fun onAdDismissed()

    /** Rewarded ads: the user earned the reward. */
    fun onAdCompleted()
}
