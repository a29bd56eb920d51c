// Stand-in for the felis base library's FelisCore (the maker's library is served by no registry).
package com.elvelin.felis.core

import android.content.Context

/**
 * Core start-up of the base library. The stand-in only keeps the application context.
 */
object FelisCore {

    @Volatile
    private var appContext: Context? = null

    fun initialize(context: Context) {
        appContext = context.applicationContext ?: context
    }
}
