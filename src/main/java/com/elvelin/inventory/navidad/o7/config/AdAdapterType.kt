package com.elvelin.inventory.navidad.o7.config

/**
 * The adapter kind an ad call asks for (config key `aAT`). A rewarded unit gets the rewarded
 * interstitial adapter only for [REWARDED_INTERSTITIAL].
 */
enum class AdAdapterType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    REWARDED_INTERSTITIAL,
    MREC,
}
