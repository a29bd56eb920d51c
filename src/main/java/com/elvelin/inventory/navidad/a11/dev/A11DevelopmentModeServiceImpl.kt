/*
 * Keeps the test-ads and dev-mode flags in memory, so each new instance starts with both off.
 */
package com.elvelin.inventory.navidad.a11.dev

/**
 * In-memory flags, both off until set.
 */
internal class A11DevelopmentModeServiceImpl : A11DevelopmentModeService {

    /**
     * Volatile, so a flag set on one thread is seen by readers on any other.
     */
    @Volatile
    private var testAds = false

    @Volatile
    private var devMode = false

    override fun setTestAds(enabled: Boolean) {
        testAds = enabled
    }

    override fun setDevMode(enabled: Boolean) {
        devMode = enabled
    }

    override fun isDevMode(): Boolean = devMode

    override fun getShowTestAds(): Boolean = testAds
}
