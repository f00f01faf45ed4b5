/*
 * Converts between JSON objects and CourseBlacklistEntity values, reading the keys id, language
 * and title in any order and writing them back in that order. All three fields are required and
 * none has a default, so the constructor is always called directly, with no bit mask or
 * reflection.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

public class CourseBlacklistEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<CourseBlacklistEntity>() {
    /**
     * The index of each name here must match the when branches 0 to 2 in fromJson.
     */
    public val options: JsonReader.Options = JsonReader.Options.of("id", "language", "title")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
        "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "language")

    override fun fromJson(reader: JsonReader): CourseBlacklistEntity {
        reader.beginObject()
        var id: Int? = null
        var language: String? = null
        var title: String? = null
        while (reader.hasNext()) {
            // An unknown key returns -1, and its name and value are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key present with a JSON null fails here, while a key that is absent fails only
                // after the loop.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language",
                    reader)
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                else -> {
                }
            }
        }
        reader.endObject()
        // Each missing key raises missingProperty; the checks run in argument order, so id is
        // reported first.
        return CourseBlacklistEntity(id ?: throw Util.missingProperty("id", "id", reader), language ?:
                throw Util.missingProperty("language", "language", reader),
                title ?: throw Util.missingProperty("title", "title", reader))
    }

    /**
     * Throws on a null value; callers that need JSON null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: CourseBlacklistEntity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    public override fun toString(): String =
        "GeneratedJsonAdapter(CourseBlacklistEntity)"
}
