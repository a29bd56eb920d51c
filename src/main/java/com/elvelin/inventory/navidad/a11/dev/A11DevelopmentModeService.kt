package com.elvelin.inventory.navidad.a11.dev

/**
 * Development flags: test ads (set by the publisher before init) and dev mode (debug tools).
 * Readers ask at call time.
 */
interface A11DevelopmentModeService {
    fun setTestAds(enabled: Boolean)
    fun setDevMode(enabled: Boolean)
    fun isDevMode(): Boolean
    fun getShowTestAds(): Boolean
}
