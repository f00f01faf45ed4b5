/*
 * Converts LibraryFastSearchEntity to and from a five-key JSON object with Moshi. fromJson
 * collects values by the index selectName returns and then calls the primary constructor directly.
 * No parameter has a default, so there are no masks and no reflective constructor. toJson writes
 * the same keys in the same order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LibraryFastSearchEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LibraryFastSearchEntity>() {
    /**
     * Indices 0 to 4 map to the when branches in fromJson, so reordering names here without
     * changing the branches would assign values to the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "language", "query", "type", "title")

    /**
     * Serves id, language, query and type. Their non-null rule comes from the checks in fromJson,
     * since nullableStringAdapter is built from the same String class.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    override fun toString(): String = "GeneratedJsonAdapter(LibraryFastSearchEntity)"

    /**
     * id, language, query and type are each checked twice: an explicit JSON null fails inside the
     * loop with unexpectedNull, and a missing key fails after it with missingProperty. title ends
     * up null whether it is absent or null. A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): LibraryFastSearchEntity {
        var id: String? = null
        var language: String? = null
        var query: String? = null
        var type: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
            1 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "language",
                    "language",
                    reader
                )
            2 -> query = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "query",
                    "query",
                    reader
                )
            3 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type",
                    "type",
                    reader
                )
            4 -> title = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required values are checked in parameter order, so if both id and query are missing,
        // the error names id.
        return LibraryFastSearchEntity(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader),
            query = query ?: throw Util.missingProperty("query", "query", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            title = title
        )
    }

    /**
     * A null value is rejected outright. title is passed to its delegate even when null, and
     * whether it then appears in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: LibraryFastSearchEntity?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable" +
                        " values."
            )
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("query")
        stringAdapter.toJson(writer, value.query)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.endObject()
    }
}
