// Stand-in for the felis base library's ClientTree (the maker's library is served by no registry).
package com.elvelin.felis.base.logger

import timber.log.Timber

/**
 * A Timber tree that forwards every entry (priority and formatted message) to [log].
 */
class ClientTree(log: (priority: Int, message: String) -> Unit) : Timber.Tree() {

    // Kept under another name: calling a property named `log` here would bind to Tree.log and recurse.
    private val sink = log

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        sink(priority, message)
    }
}
