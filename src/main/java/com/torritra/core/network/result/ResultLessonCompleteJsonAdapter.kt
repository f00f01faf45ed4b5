/*
 * Reads and writes ResultLessonComplete as JSON with one key, moreLessons, whose value goes
 * through a MoreLesson list adapter. Reading skips unknown names and records in a bit mask whether
 * the key was seen. That mask picks either the plain constructor or the reflective defaults
 * constructor.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.collections.emptySet
import kotlin.jvm.internal.DefaultConstructorMarker

class ResultLessonCompleteJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultLessonComplete>() {
    private val options: JsonReader.Options = JsonReader.Options.of("moreLessons")

    private val listAdapter =
        moshi.adapter<List<MoreLesson>?>(
            Types.newParameterizedType(List::class.java, MoreLesson::class.java),
            emptySet(),
            "moreLessons",
        )

    @Volatile
    private var cachedConstructor: Constructor<ResultLessonComplete>? = null

    override fun fromJson(reader: JsonReader): ResultLessonComplete {
        // With every bit set, every field still counts as missing; bit 0 belongs to moreLessons.
        var mask = -1
        var moreLessons: List<MoreLesson>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    moreLessons = listAdapter.fromJson(reader)
                    // Clearing bit 0 marks the field as read: -1 and -2 gives -2.
                    mask = mask and -2
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -2 means the one field was read, even if it decoded to null, so no default is
        // needed.
        return if (mask == -2) {
            ResultLessonComplete(moreLessons)
        } else {
            // Field absent: use the synthetic defaults constructor so the default value applies
            val localConstructor: Constructor<ResultLessonComplete> =
                this.cachedConstructor ?: ResultLessonComplete::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java,
                ).also { cachedConstructor = it }
            // Here the mask is still -1 with bit 0 set, which tells the constructor to apply the
            // default for moreLessons.
            localConstructor.newInstance(moreLessons, mask, null)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ResultLessonComplete?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // The name is always written, and a null list is handed to the list adapter as it is.
        writer.name("moreLessons")
        listAdapter.toJson(writer, value.moreLessons)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ResultLessonComplete)"
}
