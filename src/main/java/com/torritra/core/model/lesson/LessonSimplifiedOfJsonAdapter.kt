/*
 * Reads a LessonSimplifiedOf by starting from the class defaults and copying in each known key as
 * it appears, and writes the three fields in a fixed order. Keys are matched by index through
 * options, so the order of names there must match the when branches.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for LessonSimplifiedOf; an absent key keeps its default, a null id fails.
 */
class LessonSimplifiedOfJsonAdapter(moshi: Moshi) : JsonAdapter<LessonSimplifiedOf>() {
    /**
     * selectName returns 0, 1 or 2 for these names and -1 for any other name.
     */
    private val options = JsonReader.Options.of("id", "status", "processingStatus")

    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "status")

    override fun fromJson(reader: JsonReader): LessonSimplifiedOf {
        // Starting from the defaults means an absent key keeps its default: {"id":5} gives id 5
        // and both strings null.
        var value = LessonSimplifiedOf()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id throws through unexpectedNull instead of falling back to 0,
                // while null strings are kept.
                0 -> value = value.copy(id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader))
                1 -> value = value.copy(status = stringAdapter.fromJson(reader))
                2 -> value = value.copy(processingStatus = stringAdapter.fromJson(reader))
                else -> {
                    // Unknown keys are skipped, name first and then value, so extra keys do not
                    // fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return value
    }

    override fun toJson(writer: JsonWriter, value: LessonSimplifiedOf?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("processingStatus")
        stringAdapter.toJson(writer, value.processingStatus)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LessonSimplifiedOf)"
}
