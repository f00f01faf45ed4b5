/*
 * Reads a Translation from the class defaults, copying in language, text and type as they appear,
 * with one string adapter shared by all three fields. It writes them back in that order.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for Translation; an absent key keeps its default, a null language or text fails.
 */
class TranslationJsonAdapter(moshi: Moshi) : JsonAdapter<Translation>() {
    /**
     * Indexes 0 to 2 pick the when branches below, and any other name gives -1.
     */
    private val options = JsonReader.Options.of("language", "text", "type")

    private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "language")

    override fun fromJson(reader: JsonReader): Translation {
        // An absent key keeps its default: {"language":"de"} gives text "" and type null.
        var value = Translation()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Language and text throw on an explicit JSON null, while type accepts it.
                0 -> value = value.copy(
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader),
                )
                1 -> value = value.copy(text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader))
                2 -> value = value.copy(type = stringAdapter.fromJson(reader))
                else -> {
                    // Other names are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return value
    }

    override fun toJson(writer: JsonWriter, value: Translation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Translation)"
}
