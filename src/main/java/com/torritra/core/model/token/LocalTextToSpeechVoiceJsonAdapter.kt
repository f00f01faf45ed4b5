/*
 * Converts LocalTextToSpeechVoice to and from a JSON object with string fields name and title,
 * sharing one String adapter for both. Writing emits both fields in a fixed order. Reading accepts
 * keys in any order, skips unknown ones, and rejects null or missing values with a
 * JsonDataException.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter as JsonOutput
import com.squareup.moshi.internal.Util as JsonErrors

class LocalTextToSpeechVoiceJsonAdapter(moshi: Moshi) : JsonAdapter<LocalTextToSpeechVoice>() {

    /**
     * Index order drives selectName: 0 is name, 1 is title, and -1 is any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "title")

    /**
     * A single adapter serves both fields, since each is a non-null String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(LocalTextToSpeechVoice)"

    override fun toJson(writer: JsonOutput, value_: LocalTextToSpeechVoice?) {
        if (value_ == null) {
            // A null voice is refused here; callers wrap the adapter with nullSafe() to allow one.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.name("title")
        stringAdapter.toJson(writer, value_.title)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): LocalTextToSpeechVoice {
        reader.beginObject()

        var name: String? = null
        var title: String? = null

        // A repeated key overwrites the earlier value, while a null value throws at once rather
        // than at the end.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonErrors.unexpectedNull("name", "name", reader)
                    }
                }

                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw JsonErrors.unexpectedNull("title", "title", reader)
                    }
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // These checks run after endObject, so {"name":"a"} fails only once the whole object has
        // been read.
        if (name == null) {
            throw JsonErrors.missingProperty("name", "name", reader)
        }
        if (title == null) {
            throw JsonErrors.missingProperty("title", "title", reader)
        }
        return LocalTextToSpeechVoice(name, title)
    }
}
