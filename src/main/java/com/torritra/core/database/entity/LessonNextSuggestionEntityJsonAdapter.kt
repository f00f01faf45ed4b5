/*
 * Maps LessonNextSuggestionEntity to and from JSON with Moshi; id, lessonId and title are
 * required, while image, source and status are optional. Parsing fills local holders and clears
 * one mask bit for each optional key seen. If all three optional keys were present, it calls the
 * primary constructor; otherwise it calls the reflective defaults constructor cached in
 * constructorRef. The required fields are checked only after the object closes, inside the
 * constructor arguments.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.lesson.LessonMediaSource
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LessonNextSuggestionEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<LessonNextSuggestionEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "lessonId",
        "title",
        "image",
        "source",
        "status"
    )
    /**
     * One Int adapter serves both id and lessonId.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "image")
    /**
     * This adapter is resolved from the Moshi instance, so the JSON shape of source depends on the
     * adapter registered for LessonMediaSource.
     */
    private val sourceAdapter: JsonAdapter<LessonMediaSource?> =
        moshi.adapter(LessonMediaSource::class.java, emptySet(), "source")

    // Cached defaults constructor, used when some optional properties are absent.
    @Volatile
    private var constructorRef: Constructor<LessonNextSuggestionEntity>? = null
    override fun fromJson(reader: JsonReader): LessonNextSuggestionEntity {
        var id: Int? = null
        var lessonId: Int? = null
        var title: String? = null
        var image: String? = null
        var source: LessonMediaSource? = null
        var status: String? = null
        reader.beginObject()
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required field fails at this point instead of reaching the
                    // missing-property check.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    lessonId =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lessonId", "lessonId", reader)
                }
                2 -> {
                    title =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                }
                3 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    // Bits 3 to 5 follow the parameter positions of image, source and status; bits
                    // 0 to 2, which belong to the required fields, stay set.
                    mask = mask and 8.inv()
                }
                4 -> {
                    source = sourceAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
            }
        }
        reader.endObject()
        // All optional properties were read, so the primary constructor can be used directly.
        return if (mask == -57) {
            // -57 is -1 with the bits 8, 16 and 32 cleared, which means image, source and status
            // were all read.
            LessonNextSuggestionEntity(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                lessonId = lessonId ?: throw Util.missingProperty("lessonId", "lessonId", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                image = image,
                source = source,
                status = status
            )
        } else {
            // The parameter types follow the declaration order, then the mask Int, then the
            // marker. If they do not match the class, getDeclaredConstructor throws
            // NoSuchMethodException.
            val constructor = constructorRef
                ?: LessonNextSuggestionEntity::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    LessonMediaSource::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // Example: a payload with only id, lessonId, title and status leaves the mask at -33,
            // so image and source fall back to null. The required fields are checked in argument
            // order, so a payload missing both id and title reports id.
            constructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                lessonId ?: throw Util.missingProperty("lessonId", "lessonId", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                image,
                source,
                status,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LessonNextSuggestionEntity?) {
        // To write a bare null, wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("lessonId")
        intAdapter.toJson(writer, value.lessonId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("source")
        // A null source is passed to sourceAdapter as is, so how it is written depends on that
        // adapter.
        sourceAdapter.toJson(writer, value.source)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 48 is the exact length of the label.
        return StringBuilder(48).append("GeneratedJsonAdapter(LessonNextSuggestionEntity)").toString()
    }
}
