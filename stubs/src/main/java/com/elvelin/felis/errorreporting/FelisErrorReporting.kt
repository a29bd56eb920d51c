// Stand-in for the felis crash-reporting service (the maker's library is served by no registry).
package com.elvelin.felis.errorreporting

import android.content.Context
import com.elvelin.felis.base.logger.internal
import timber.log.Timber

/**
 * Keeps breadcrumbs and logs them; reports nothing anywhere.
 */
object FelisErrorReporting {

    private val breadcrumbs = mutableListOf<String>()

    fun load(context: Context) {
        Timber.internal("error-reporting").d("loaded for ${context.packageName}")
    }

    fun reportBreadcrumb(category: String, message: String) {
        synchronized(breadcrumbs) { breadcrumbs.add("$category: $message") }
        Timber.internal("error-reporting").d("breadcrumb $category: $message")
    }

    /** The breadcrumbs reported so far, oldest first. */
    fun getBreadcrumbs(): List<String> = synchronized(breadcrumbs) { breadcrumbs.toList() }
}
