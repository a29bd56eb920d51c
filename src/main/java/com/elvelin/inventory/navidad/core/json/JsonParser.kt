package com.elvelin.inventory.navidad.core.json

import java.lang.reflect.Type

/**
 * Reads and writes JSON for a given Java [Type] (use Moshi's `Types` for generic types).
 */
internal interface JsonParser {

    /** Parses [json] as [type]; a JSON `null` gives null. Throws when [json] does not fit [type]. */
    fun <T> fromJson(type: Type, json: String): T?

    /** Writes [value] as JSON of [type]. */
    fun <T> toJson(type: Type, value: T): String
}
