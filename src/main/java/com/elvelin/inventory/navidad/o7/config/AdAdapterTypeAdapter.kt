package com.elvelin.inventory.navidad.o7.config

import com.elvelin.felis.base.logger.internal
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import timber.log.Timber

/**
 * Reads `aAT` by constant name, ignoring case. An unknown name reads as null (no specific adapter
 * type) instead of failing the whole ad unit.
 */
internal class AdAdapterTypeAdapter {

    @FromJson
    fun fromJson(value: String): AdAdapterType? {
        val type = AdAdapterType.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
        if (type == null) Timber.internal("conf").w("Unknown adapter type '$value' ignored")
        return type
    }

    @ToJson
    fun toJson(value: AdAdapterType): String = value.name
}
