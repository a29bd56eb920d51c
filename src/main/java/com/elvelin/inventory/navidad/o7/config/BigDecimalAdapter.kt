package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.math.BigDecimal

/**
 * Reads a JSON number (or numeric string) as a [BigDecimal] from its literal text, so `0.1` stays
 * exactly 0.1; writes it back as a number. Moshi handles a JSON null around [fromJson], but passes
 * nulls to [toJson].
 */
internal class BigDecimalAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): BigDecimal = BigDecimal(reader.nextString())

    @ToJson
    fun toJson(writer: JsonWriter, value: BigDecimal?) {
        writer.value(value)
    }
}
