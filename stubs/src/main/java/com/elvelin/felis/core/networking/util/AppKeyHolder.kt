// Stand-in for the felis base library's AppKeyHolder (the maker's library is served by no registry).
package com.elvelin.felis.core.networking.util

/**
 * Holds the app key given to init.
 */
object AppKeyHolder {

    @Volatile
    private var appKey: String? = null

    /** The app key, or null before init stored one. */
    fun getAppKey(): String? = appKey

    fun setAppKey(appKey: String) {
        this.appKey = appKey
    }
}
