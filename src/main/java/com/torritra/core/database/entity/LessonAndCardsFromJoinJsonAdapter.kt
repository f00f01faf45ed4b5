/*
 * Converts LessonAndCardsFromJoin to and from a JSON object with the names contentId and
 * termWithLanguage. It reads them in any order, skips unknown names and throws when either value
 * is null or absent.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LessonAndCardsFromJoinJsonAdapter(moshi: Moshi): JsonAdapter<LessonAndCardsFromJoin>() {
    private val options: JsonReader.Options = JsonReader.Options.of("contentId", "termWithLanguage")

    /**
     * The adapter is fetched for the primitive int type, which matches the non-null Int property.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, kotlin.collections.emptySet(), "contentId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "termWithLanguage")

    override fun fromJson(reader: JsonReader): LessonAndCardsFromJoin? {
        var contentId: Int? = null
        var termWithLanguage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 or 1 follows the order of options, and -1 marks any other name.
            when (reader.selectName(options)) {
                0 -> contentId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId", "contentId", reader)
                1 -> termWithLanguage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("termWithLanguage", "termWithLanguage", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed because selectName leaves an unknown name unconsumed.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If both names are absent, the exception names contentId, because its check comes first.
        return LessonAndCardsFromJoin(
            contentId = contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
            termWithLanguage = termWithLanguage ?: throw Util.missingProperty("termWithLanguage", "termWithLanguage", reader)
        )
    }

    /**
     * Writes contentId, then termWithLanguage; a null value throws instead of being written as
     * JSON null.
     */
    override fun toJson(writer: JsonWriter, value: LessonAndCardsFromJoin?) {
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

    /**
     * 44 is the exact length of the result: 21 characters for GeneratedJsonAdapter(, 22 for
     * LessonAndCardsFromJoin and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(")
        append("LessonAndCardsFromJoin")
        append(')')
    }
}
