package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.json.JsonParser
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * [JsonParser] over a configured [Moshi]. Parse errors are thrown as Moshi throws them
 * (JsonDataException, JsonEncodingException, IOException).
 */
internal class MoshiParser(private val moshi: Moshi) : JsonParser {

    override fun <T> fromJson(type: Type, json: String): T? = moshi.adapter<T>(type).fromJson(json)

    override fun <T> toJson(type: Type, value: T): String = moshi.adapter<T>(type).toJson(value)
}
