package com.elvelin.inventory.navidad.o7.services

/**
 * A persistent string key-value store.
 */
interface PersistenceService {
    /** The value stored under [key], or null when there is none. */
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun remove(key: String)
}
