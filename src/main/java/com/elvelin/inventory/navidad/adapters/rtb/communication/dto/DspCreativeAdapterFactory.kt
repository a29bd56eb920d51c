package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * A DSP creative, kept as its markup string. No parsed type uses it yet.
 */
internal data class DspCreative(val markup: String)

/**
 * Adapts [DspCreative] (a plain JSON string) and nothing else.
 */
internal class DspCreativeAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
        if (type == DspCreative::class.java && annotations.isEmpty()) ADAPTER else null

    private companion object {
        val ADAPTER = object : JsonAdapter<DspCreative>() {
            override fun fromJson(reader: JsonReader): DspCreative = DspCreative(reader.nextString())

            override fun toJson(writer: JsonWriter, value: DspCreative?) {
                writer.value(value?.markup)
            }
        }.nullSafe()
    }
}
