/*
 * Converts ProviderEntity to and from a JSON object in which id and language are required and the
 * four other text fields are optional. fromJson collects values into nullable locals and skips
 * unknown keys. Because no property has a default, it builds the entity directly, with no mask or
 * reflective constructor. toJson writes all six keys in constructor order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A @see [JsonAdapter] for [ProviderEntity].
 */
internal class ProviderEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProviderEntity>() {
    /**
     * Each name's position in this list is the index that the when branches in fromJson match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "language",
                                                                    "description", "image", "title", "url")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
                                                                  emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(),
                              "language")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
                                                                                     emptySet(), "description")

    override fun fromJson(reader: JsonReader): ProviderEntity {
        // id is held as Int? so that a missing key can be told apart from 0 and reported by
        // missingProperty.
        var id: Int? = null
        var language: String? = null
        var description: String? = null
        var image: String? = null
        var title: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id or language throws through unexpectedNull, while
                // the nullable fields below simply take the null.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> language =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language",
                                                                                reader)
                // For description, image, title and url, an absent key and a null value both end
                // up as null, and a duplicate key keeps its last value.
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> image = nullableStringAdapter.fromJson(reader)
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required checks run only after endObject, so an error is reported once the whole
        // object is consumed; for example, {"language":"en"} fails on id.
        return ProviderEntity(id ?: throw Util.missingProperty("id", "id", reader),
                              language ?: throw Util.missingProperty("language", "language", reader),
                              description, image, title, url)
    }

    override fun toJson(
        writer: JsonWriter,
        value: ProviderEntity?,
    ) {
        // A null entity is rejected here, and callers that need to write null must wrap the
        // adapter with nullSafe().
        value
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ProviderEntity").append(')')
    }
}
