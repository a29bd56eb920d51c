package com.elvelin.inventory.navidad.a11.config.storage

import com.elvelin.inventory.navidad.o7.services.PersistenceService

/**
 * The config variant the next fetch asks for. Persisted, so it survives restarts; null removes it.
 */
class A11ConfigVariantStore internal constructor(
    private val persistenceService: PersistenceService,
) {

    var variant: String?
        get() = persistenceService.getString(KEY)
        set(value) {
            if (value == null) persistenceService.remove(KEY) else persistenceService.putString(KEY, value)
        }

    private companion object {
        const val KEY = "a11.config.variant"
    }
}
