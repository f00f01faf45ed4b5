/*
 * Converts NoticeEntity to and from JSON objects, using three value adapters taken once from the
 * given Moshi instance and shared by all calls. Reading matches each key against a fixed name
 * list, stores its value in a nullable local, skips unknown keys, and builds the entity only after
 * the whole object is read. Every one of the seven fields must appear and be non-null, or reading
 * throws. Writing emits the same seven keys in a fixed order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class NoticeEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NoticeEntity>() {
    /**
     * Positions in this list are the indexes selectName returns, so they must stay in step with
     * branches 0 to 6 in fromJson; reordering names here would store values in the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id", "language", "title", "startDate", "endDate",
            "noticeType", "isShown",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    /**
     * One String adapter serves all five string fields, not just language.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "language")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isShown")

    /**
     * A local that is still null after the loop means its key never appeared, which the
     * constructor call below turns into a missingProperty error.
     */
    override fun fromJson(reader: JsonReader): NoticeEntity {
        var id: kotlin.Int? = null
        var language: kotlin.String? = null
        var title: kotlin.String? = null
        var startDate: kotlin.String? = null
        var endDate: kotlin.String? = null
        var noticeType: kotlin.String? = null
        var isShown: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any key not listed.
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull at once; if a key repeats, the later
                // value overwrites the earlier one.
                0 ->
                    id =
                        intAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                1 ->
                    language =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "language",
                            "language",
                            reader,
                        )
                2 ->
                    title =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "title",
                            "title",
                            reader,
                        )
                3 ->
                    startDate =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "startDate",
                            "startDate",
                            reader,
                        )
                4 ->
                    endDate =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "endDate",
                            "endDate",
                            reader,
                        )
                5 ->
                    noticeType =
                        stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "noticeType",
                            "noticeType",
                            reader,
                        )
                6 ->
                    isShown =
                        booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "isShown",
                            "isShown",
                            reader,
                        )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":1,"title":"x"} gets through the loop but throws missingProperty for
        // language, the first absent field checked here.
        return NoticeEntity(
            id = id ?: throw missingProperty("id", "id", reader),
            language = language ?: throw missingProperty("language", "language", reader),
            title = title ?: throw missingProperty("title", "title", reader),
            startDate = startDate ?: throw missingProperty("startDate", "startDate", reader),
            endDate = endDate ?: throw missingProperty("endDate", "endDate", reader),
            noticeType = noticeType ?: throw missingProperty("noticeType", "noticeType", reader),
            isShown = isShown ?: throw missingProperty("isShown", "isShown", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: NoticeEntity?,
    ) {
        // A null entity is rejected; callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All properties are non-null, so every key is always written with a value.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("startDate")
        stringAdapter.toJson(writer, value.startDate)
        writer.name("endDate")
        stringAdapter.toJson(writer, value.endDate)
        writer.name("noticeType")
        stringAdapter.toJson(writer, value.noticeType)
        writer.name("isShown")
        booleanAdapter.toJson(writer, value.isShown)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the entity type.
     */
    override fun toString(): String = "GeneratedJsonAdapter(NoticeEntity)"
}
