package com.elvelin.inventory.navidad.a11.config.storage

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import timber.log.Timber

/**
 * Keeps the last fetched config, as its wire JSON, in the [PersistenceService].
 */
class A11ConfigPersistence internal constructor(
    private val persistenceService: PersistenceService,
) {

    /** The saved config, or null when none is saved or it no longer parses. */
    fun load(): InventoryConfig? {
        val json = persistenceService.getString(KEY) ?: return null
        return try {
            Json.parser.fromJson<InventoryConfig>(InventoryConfig::class.java, json)
        } catch (e: Exception) {
            Timber.internal("conf").w("Cached config ignored: $e")
            null
        }
    }

    fun save(config: InventoryConfig) {
        persistenceService.putString(KEY, Json.parser.toJson(InventoryConfig::class.java, config))
    }

    fun clear() {
        persistenceService.remove(KEY)
    }

    private companion object {
        const val KEY = "a11.config.cached"
    }
}
