package com.elvelin.inventory.api.core

/**
 * The ad formats an ad unit can have. The config names them by these constant names.
 */
enum class AdTypes {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    MREC,
}
