/*
 * Converts RequestShelfPinUpdate to and from JSON, matching only the shelf key and skipping any
 * other key. Reading fails when shelf is absent or explicitly null, so every object it returns
 * holds a real string.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class RequestShelfPinUpdateJsonAdapter(moshi: Moshi) : JsonAdapter<RequestShelfPinUpdate>() {
    private val options: JsonReader.Options = JsonReader.Options.of("shelf")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "shelf")

    override fun fromJson(reader: JsonReader): RequestShelfPinUpdate? {
        reader.beginObject()
        var shelf: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    shelf = stringAdapter.fromJson(reader)
                    // A JSON null for shelf is rejected at once, before any later keys are read.
                    if (shelf == null) {
                        throw Util.unexpectedNull("shelf", "shelf", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A null here can only mean the key never appeared, because explicit nulls already threw
        // above. If the key repeats, the last value is kept.
        if (shelf != null) {
            return RequestShelfPinUpdate(shelf)
        }
        throw Util.missingProperty("shelf", "shelf", reader)
    }

    override fun toJson(writer: JsonWriter, value_: RequestShelfPinUpdate?) {
        // A null value is refused here; wrapping the adapter with nullSafe handles nulls instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shelf")
        stringAdapter.toJson(writer, value_.shelf)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(RequestShelfPinUpdate)"
    }
}
