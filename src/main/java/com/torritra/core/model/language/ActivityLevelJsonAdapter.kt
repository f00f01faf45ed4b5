/*
 * Converts ActivityLevel to and from JSON objects with the keys id and score. fromJson records in
 * a bit mask which keys appeared. When both appear it calls the plain constructor; otherwise it
 * looks up the default-arguments constructor once, caches it and calls it. toJson always writes
 * both keys.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ActivityLevelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ActivityLevel>() {
    /**
     * The indices match the selectName branches below: 0 is id and 1 is score.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "score")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "id")

    /**
     * Volatile, so a constructor cached by one thread is seen by the others; if two threads race,
     * the lookup just happens twice.
     */
    @Volatile
    private var constructorRef: Constructor<ActivityLevel>? = null

    override fun fromJson(reader: JsonReader): ActivityLevel {
        var id: Int? = 0
        var score: Int? = 0
        // Each cleared bit marks a property that was present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id", "id", reader)
                    // Clears bit 0; for example, when only id is present the mask ends at -2.
                    mask = mask and 1.inv()
                }
                1 -> {
                    score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score",
                            "score", reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra JSON fields never
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 has bits 0 and 1 cleared, which means both id and score were read.
        if (mask == -4) {
            return ActivityLevel(
                    id = id as Int,
                    score = score as Int
                    )
        }
        // Missing properties fall back to their defaults via the synthetic constructor
        val localConstructor: Constructor<ActivityLevel> = this.constructorRef
                ?: ActivityLevel::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // The mask tells the synthetic constructor which arguments to replace with their defaults,
        // and the trailing null fills the marker parameter.
        return localConstructor.newInstance(id, score, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: ActivityLevel?) {
        // Null values are rejected here rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("score")
        intAdapter.toJson(writer, value.score)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ActivityLevel").append(')')
    }
}
