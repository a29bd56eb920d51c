// Stand-in for the felis base library's FelisCore (the maker's library is served by no registry).
package com.elvelin.felis.core

import android.content.Context

/**
 * Core start-up of the base library. Nothing in this program needs its work, so the stand-in
 * does nothing.
 */
object FelisCore {

    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context) {
    }
}
