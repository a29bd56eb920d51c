package com.elvelin.inventory.navidad.core.adapters

import android.content.Context

/**
 * An adapter whose network offers test and debugging tools.
 */
internal interface Debuggable {
    fun setTestMode(context: Context)

    fun openDebugMenu(context: Context)
}
