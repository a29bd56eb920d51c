package com.elvelin.inventory.navidad.core.adapters.dispatcher

import com.elvelin.inventory.navidad.AppServices

/**
 * The dispatcher every factory gives each adapter it creates; adapters never share one.
 */
internal class BaseAdAdapterCallbackDispatcher(appServices: AppServices) :
    AdAdapterCallbackDispatcher(appServices.lifecycleTelemetry)
