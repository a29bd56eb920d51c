/*
 * Keeps SDK strings in one private SharedPreferences file opened at construction; each write or
 * removal uses a fresh editor.
 */
package com.elvelin.inventory.navidad.o7.services

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject

/**
 * [PersistenceService] over the SDK's own SharedPreferences file.
 */
internal class PersistenceServiceImpl @Inject constructor(context: Context) : PersistenceService {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putString(key: String, value: String) {
        // apply() updates memory at once and writes to disk in the background, so a following read
        // sees the value.
        prefs.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    private companion object {
        const val PREFS_NAME = "com.elvelin.inventory.navidad.persistence"
    }
}
