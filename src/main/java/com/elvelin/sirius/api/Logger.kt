package com.elvelin.sirius.api

/**
 * Receives every SDK log line once added with [A11Api.addLogger].
 */
fun interface Logger {
    /** [priority] is an android.util.Log priority. */
    fun log(priority: Int, msg: String)
}
