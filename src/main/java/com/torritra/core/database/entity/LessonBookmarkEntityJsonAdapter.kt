/*
 * Reads and writes LessonBookmarkEntity as a JSON object with Moshi; contentId is required and the
 * other four fields are optional. fromJson records in a bit mask which optional keys it saw. When
 * it saw all of them, it calls the normal constructor. Otherwise it calls Kotlin's synthetic
 * defaults constructor, which it finds by reflection and caches in constructorRef, so absent
 * fields take their declared defaults. toJson always writes all five names in a fixed order.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LessonBookmarkEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<LessonBookmarkEntity>() {
    /**
     * The index of each name here is what selectName returns, and for the optional fields it is
     * also the parameter position whose mask bit fromJson clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "contentId",
        "wordIndex",
        "client",
        "timestamp",
        "languageTimestamp"
    )
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "contentId")
    /**
     * This is the boxed Integer adapter, so a JSON null becomes a null wordIndex.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "wordIndex")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "client")

    // Cached defaults constructor, used when some optional properties are absent.
    @Volatile
    private var constructorRef: Constructor<LessonBookmarkEntity>? = null
    override fun fromJson(reader: JsonReader): LessonBookmarkEntity {
        var contentId: Int? = null
        var wordIndex: Int? = null
        var client: String? = null
        var timestamp: String? = null
        var languageTimestamp: String? = null
        reader.beginObject()
        // Every bit starts set, which tells the defaults constructor to use the default. A bit is
        // cleared once its key is read, even when the value is a JSON null.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    contentId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contentId",
                        "contentId",
                        reader
                    )
                }
                1 -> {
                    wordIndex = nullableIntAdapter.fromJson(reader)
                    // Bit 1 matches wordIndex, the second constructor parameter; bit 0, which
                    // belongs to contentId, is never cleared.
                    mask = mask and 2.inv()
                }
                2 -> {
                    client = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    timestamp = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    languageTimestamp = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
            }
        }
        reader.endObject()
        // All optional properties were read, so the primary constructor can be used directly.
        return if (mask == -31) {
            // -31 is -1 with the bits 2, 4, 8 and 16 cleared, which means all four optional keys
            // were present.
            LessonBookmarkEntity(
                contentId = contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
                wordIndex = wordIndex,
                client = client,
                timestamp = timestamp,
                languageTimestamp = languageTimestamp
            )
        } else {
            // The lookup lists the five parameter types, then an Int for the mask, then the marker
            // type. Two threads racing on the first call may each do the lookup, and the later
            // store replaces the earlier one.
            val constructor = constructorRef ?: LessonBookmarkEntity::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Example: with only contentId and client present, the mask is -5, so wordIndex,
            // timestamp and languageTimestamp take their default of null. The trailing null fills
            // the marker parameter.
            constructor.newInstance(
                contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
                wordIndex,
                client,
                timestamp,
                languageTimestamp,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LessonBookmarkEntity?) {
        if (value == null) {
            // To write a bare null, wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contentId")
        intAdapter.toJson(writer, value.contentId)
        writer.name("wordIndex")
        // A null optional value is written as JSON null, or its key is dropped, depending on the
        // writer's serializeNulls setting.
        nullableIntAdapter.toJson(writer, value.wordIndex)
        writer.name("client")
        nullableStringAdapter.toJson(writer, value.client)
        writer.name("timestamp")
        nullableStringAdapter.toJson(writer, value.timestamp)
        writer.name("languageTimestamp")
        nullableStringAdapter.toJson(writer, value.languageTimestamp)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 42 is the exact length of the label.
        return StringBuilder(42).append("GeneratedJsonAdapter(LessonBookmarkEntity)").toString()
    }
}
