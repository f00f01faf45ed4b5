/*
 * Converts LessonAndWordsFromJoin to and from a JSON object with Moshi. fromJson reads the keys in
 * any order into local holders and builds the object only once the object has closed. toJson
 * writes both fields back under the same names. Both properties are required, so a missing key or
 * a JSON null ends in an exception rather than a partial object.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class LessonAndWordsFromJoinJsonAdapter(moshi: Moshi) : JsonAdapter<LessonAndWordsFromJoin>() {
    /**
     * The order of these names fixes the indices that selectName returns, and the branches in
     * fromJson match on those indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contentId", "termWithLanguage")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "contentId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "termWithLanguage")

    override fun fromJson(reader: JsonReader): LessonAndWordsFromJoin {
        var contentId: Int? = null
        var termWithLanguage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored. selectName leaves the name unread
                    // when it finds no match, so the name is skipped before its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value, so the last one wins.
                    contentId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contentId",
                        "contentId",
                        reader
                    )
                }
                1 -> {
                    termWithLanguage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "termWithLanguage",
                        "termWithLanguage",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        // An absent property is detected only here, after the whole object has been read; for
        // example, {"contentId": 3} fails on termWithLanguage.
        return LessonAndWordsFromJoin(
            contentId = contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
            termWithLanguage = termWithLanguage ?: throw Util.missingProperty(
                "termWithLanguage",
                "termWithLanguage",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: LessonAndWordsFromJoin?) {
        // To write a bare null, wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contentId")
        intAdapter.toJson(writer, value.contentId)
        writer.name("termWithLanguage")
        stringAdapter.toJson(writer, value.termWithLanguage)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 44 is the exact length of the label, so the builder never grows.
        return StringBuilder(44).append("GeneratedJsonAdapter(LessonAndWordsFromJoin)").toString()
    }
}
