package com.elvelin.inventory.navidad.o7.services

import android.content.Context
import javax.inject.Inject

/**
 * Gives the application [Context].
 */
interface AppContextService {
    val appContext: Context
}

/** [AppContextService] over the component's context, reduced to the application context. */
class AppContextServiceImpl @Inject constructor(context: Context) : AppContextService {
    override val appContext: Context = context.applicationContext ?: context
}
