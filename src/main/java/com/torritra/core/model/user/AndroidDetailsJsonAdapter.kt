/*
 * Converts AndroidDetails to and from JSON with Moshi, reusing one string adapter for both fields.
 * Neither field has a default, so fromJson always ends at the primary constructor. It needs no
 * bitmask or reflection. Unknown names are skipped, and toJson writes token then orderId.
 */
package com.torritra.core.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

@Suppress("unused")
class AndroidDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<AndroidDetails>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token", "orderId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    override fun fromJson(reader: JsonReader): AndroidDetails {
        reader.beginObject()
        var token: String? = null
        var orderId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null throws at once; a name that never appears throws only after the
                // object is fully read.
                0 -> token = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("token", "token", reader)
                1 -> orderId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("orderId", "orderId", reader)
            }
        }
        reader.endObject()
        // Missing names are checked in order, so when both are absent the error reports token.
        return AndroidDetails(
            token ?: throw Util.missingProperty("token", "token", reader),
            orderId ?: throw Util.missingProperty("orderId", "orderId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AndroidDetails?) {
        // A null top-level value is refused; callers must wrap the adapter to write one.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("orderId")
        stringAdapter.toJson(writer, value.orderId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AndroidDetails)"
    }
}
