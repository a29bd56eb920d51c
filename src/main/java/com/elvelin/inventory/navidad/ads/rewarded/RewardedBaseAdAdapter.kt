package com.elvelin.inventory.navidad.ads.rewarded

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher

/**
 * Base of the rewarded adapters: a full-screen ad that also reports when the user earned the
 * reward.
 */
abstract class RewardedBaseAdAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
) : BaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {

    /**
     * The user earned the reward.
     */
    protected fun invokeAdCompleted() = adAdapterCallbackDispatcher.adCompleted(this)
}
