package com.elvelin.inventory.navidad.o7.config

/**
 * Config handed to the adapter registry.
 */
internal object NavidAdConfig {
    /** The config of the ad unit being selected, as the backend sent it. */
    data class AdUnitConfig(val adUnit: AdUnit)
}
