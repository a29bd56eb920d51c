package com.elvelin.inventory.api.core

/**
 * Banner sizes in dp as an adapter reports them. A width or height of -1 means "match the parent".
 * [MAX_ADAPTIVE] is global mutable state: an adapter writes the adaptive size it computed into it.
 */
internal enum class BannerAdSizes(var widthDp: Int, var heightDp: Int) {
    NORMAL(320, 50),
    FIT_PARENT(-1, 50),
    MAX_ADAPTIVE(-1, 50),
}
