/*
 * Maps LessonMediaSource to and from a JSON object keyed type, name and url, using one shared
 * String? adapter for every value. Reading collects values in locals and builds the object after
 * endObject; writing emits all three keys in fixed order.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LessonMediaSourceJsonAdapter(moshi: Moshi) : JsonAdapter<LessonMediaSource>() {

    /**
     * selectName returns the index into this list, so 0, 1 and 2 below mean type, name and url.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "name", "url")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "type")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("LessonMediaSource").append(')')
    }

    override fun fromJson(reader: JsonReader): LessonMediaSource {
        // Absent keys stay null, so {"url":"x"} gives a null type and name.
        var type: String? = null
        var name: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means an unknown name whose value is skipped; a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> type = stringAdapter.fromJson(reader)
                1 -> name = stringAdapter.fromJson(reader)
                2 -> url = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return LessonMediaSource(type, name, url)
    }

    override fun toJson(writer: JsonWriter, value: LessonMediaSource?) {
        // Null objects are rejected here; wrapping the adapter with nullSafe() handles them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
