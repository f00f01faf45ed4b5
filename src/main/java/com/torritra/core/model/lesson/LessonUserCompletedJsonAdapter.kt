/*
 * Consumes a JSON object into an empty LessonUserCompleted without keeping any entry, and writes
 * every instance back as an empty object.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Moshi adapter for LessonUserCompleted: reads an object, skipping its keys, and writes an empty object.
 */
class LessonUserCompletedJsonAdapter : JsonAdapter<LessonUserCompleted>() {
    override fun fromJson(reader: JsonReader): LessonUserCompleted {
        reader.beginObject()
        while (reader.hasNext()) {
            // Both the name and the value are skipped, so nested values are passed over whole.
            reader.skipName()
            reader.skipValue()
        }
        reader.endObject()
        return LessonUserCompleted()
    }

    override fun toJson(writer: JsonWriter, value: LessonUserCompleted?) {
        // A null value throws here rather than writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LessonUserCompleted)"
}
