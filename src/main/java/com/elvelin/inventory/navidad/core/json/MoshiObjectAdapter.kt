package com.elvelin.inventory.navidad.core.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * A JSON object kept as its raw field map (numbers as Double). No parsed config type uses it yet.
 */
internal data class MoshiObject(val fields: Map<String, Any?>)

/**
 * Reads any JSON object into a [MoshiObject] and writes it back unchanged.
 */
internal class MoshiObjectAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): MoshiObject {
        @Suppress("UNCHECKED_CAST")
        return MoshiObject(reader.readJsonValue() as Map<String, Any?>)
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: MoshiObject?) {
        writer.jsonValue(value?.fields)
    }
}
