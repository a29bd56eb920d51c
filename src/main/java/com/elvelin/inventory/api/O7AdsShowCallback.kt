package com.elvelin.inventory.api

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.sirius.api.AdInfo

/**
 * Events of one show, as the display reports them. [onAdShowFailed] gets a null [AdInfo] when no
 * ad was ready to show.
 */
interface O7AdsShowCallback {
    fun onAdWillShow(adInfo: AdInfo)

    fun onAdShown(adInfo: AdInfo, params: AdCallbackParams)

    fun onAdShowFailed(adInfo: AdInfo?, error: SiriusError, params: AdCallbackParams)

    fun onAdDismissed(adInfo: AdInfo, params: AdCallbackParams)

    fun onAdClicked(adInfo: AdInfo, params: AdCallbackParams)

    fun onOfflineAdClicked(adUnits: AdUnits)

    fun onAdExpanded(adInfo: AdInfo, params: AdCallbackParams)

    fun onAdCollapsed(adInfo: AdInfo, params: AdCallbackParams)

    /** Called after [onAdShown] when the ad has an impression value. */
    fun onAdRevenue(adInfo: AdInfo, params: AdCallbackParams)

    /** Rewarded ads only: the user earned the reward. */
    fun onAdCompleted(adInfo: AdInfo, params: AdCallbackParams) {}
}
