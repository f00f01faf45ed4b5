/*
 * Converts RequestGentts to and from JSON with required app_name and voice keys. Both properties
 * are non-null, so reading fails when a key holds JSON null and also when a key never appears.
 * Unknown keys are skipped, and writing emits both keys in order.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class RequestGenttsJsonAdapter(moshi: Moshi) : JsonAdapter<RequestGentts>() {
    private val options: JsonReader.Options = JsonReader.Options.of("app_name", "voice")

    /**
     * One String adapter serves both properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "appName"
    )

    override fun fromJson(reader: JsonReader): RequestGentts {
        var appName: String? = null
        var voice: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null fails here at once, with an error naming both the Kotlin
                // property and the JSON key.
                0 -> appName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "appName", "app_name",
                    reader
                )
                1 -> voice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voice", "voice",
                    reader
                )
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null, which raises the missing-property
        // error before the object is constructed.
        return RequestGentts(
            appName
                ?: throw Util.missingProperty("appName", "app_name", reader),
            voice
                ?: throw Util.missingProperty("voice", "voice", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestGentts?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_name")
        stringAdapter.toJson(writer, value_.appName)
        writer.name("voice")
        stringAdapter.toJson(writer, value_.voice)
        writer.endObject()
    }

    /**
     * Capacity 35 fits the 21 characters of the prefix, the 13 of the class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RequestGentts").append(')')
    }
}
