package com.elvelin.inventory.navidad.core.json

import com.elvelin.felis.base.logger.internal
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import timber.log.Timber

/**
 * List adapter for [SkipInvalidElements] lists: an element that fails to parse (or is null) is
 * logged and dropped, and the others are kept. Malformed JSON still fails the parse.
 */
internal class SkipInvalidElementsListAdapter<T>(
    private val elementAdapter: JsonAdapter<T>,
) : JsonAdapter<List<T>>() {

    override fun fromJson(reader: JsonReader): List<T>? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        val result = ArrayList<T>()
        reader.beginArray()
        while (reader.hasNext()) {
            // The element is parsed from a peeked copy, so a failure leaves the reader in place
            // and the element is then skipped as a whole.
            val element = try {
                reader.peekJson().use { elementAdapter.fromJson(it) }
            } catch (e: JsonDataException) {
                Timber.internal("json").w("Invalid list element skipped: ${e.message}")
                null
            }
            reader.skipValue()
            if (element != null) result.add(element)
        }
        reader.endArray()
        return result
    }

    override fun toJson(writer: JsonWriter, value: List<T>?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginArray()
        value.forEach { elementAdapter.toJson(writer, it) }
        writer.endArray()
    }

    companion object {
        /** Creates the adapter for `List` types qualified with [SkipInvalidElements]. */
        val FACTORY: JsonAdapter.Factory = JsonAdapter.Factory { type, annotations, moshi ->
            val others = Types.nextAnnotations(annotations, SkipInvalidElements::class.java)
            if (others == null || Types.getRawType(type) != List::class.java) {
                null
            } else {
                val elementType = Types.collectionElementType(type, List::class.java)
                SkipInvalidElementsListAdapter(moshi.adapter<Any?>(elementType, others))
            }
        }
    }
}
