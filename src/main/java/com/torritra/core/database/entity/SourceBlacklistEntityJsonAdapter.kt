/*
 * Converts SourceBlacklistEntity to and from a JSON object whose name and language keys are both
 * required. fromJson reads the keys in any order, skips unknown ones, and throws when either key
 * holds null or is absent, so no default-constructor path exists. toJson always writes both keys.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SourceBlacklistEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SourceBlacklistEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "language")

    /**
     * One non-null String adapter serves both properties, because both share the same type.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    override fun fromJson(reader: JsonReader): SourceBlacklistEntity? {
        var name: String? = null
        var language: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again and the last value wins; -1 marks a key outside
            // options.
            when (reader.selectName(options)) {
                // A JSON null fails here, at the key, while a missing key fails only after
                // endObject.
                0 -> name =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "name",
                            "name",
                            reader,
                        )
                1 -> language =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "language",
                            "language",
                            reader,
                        )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is detected only once the whole object is read, so an object with only
        // "language" fails on name.
        return SourceBlacklistEntity(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: SourceBlacklistEntity?,
    ) {
        // Writing a null value throws instead of emitting JSON null.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("SourceBlacklistEntity").append(')')
        }
}
