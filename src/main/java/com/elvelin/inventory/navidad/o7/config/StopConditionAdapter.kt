package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * A stop condition, kept as its wire string. No parsed config type uses it yet.
 */
internal data class StopCondition(val value: String)

/**
 * Reads and writes [StopCondition] as a plain JSON string.
 */
internal class StopConditionAdapter {

    @FromJson
    fun fromJson(value: String): StopCondition = StopCondition(value)

    @ToJson
    fun toJson(value: StopCondition): String = value.value
}
