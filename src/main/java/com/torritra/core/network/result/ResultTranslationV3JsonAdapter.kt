/*
 * Converts ResultTranslationV3 to and from a JSON object with three optional nullable string keys,
 * all read and written through one shared string adapter. fromJson tracks in mask0 which keys
 * appeared. It uses the primary constructor when all of them did, and otherwise a cached
 * reflective constructor that fills in defaults.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultTranslationV3JsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultTranslationV3>() {
    private val options: JsonReader.Options = JsonReader.Options.of("language", "text", "type")

    /**
     * Reused for all three properties; its nullable type lets a JSON null be stored rather than
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "language")

    @Volatile
    private var constructorRef: Constructor<ResultTranslationV3>? = null

    override fun fromJson(reader: JsonReader): ResultTranslationV3 {
        var language: String? = null
        var text: String? = null
        var type: String? = null
        // Bits 1, 2 and 4 mark language, text and type; a cleared bit means that key was read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }

                1 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }

                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }

                -1 -> {
                    // Keys outside options are skipped together with their values, whatever their
                    // shape.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, so it matches only when all three keys were
        // present; an object with only language gives -2 and takes the reflective path.
        return if (mask0 == -8) ResultTranslationV3(
            language = language,
            text = text,
            type = type,
        ) else {
            // Defaults are filled in by the synthetic constructor that takes the mask
            val localConstructor: Constructor<ResultTranslationV3> =
                this.constructorRef
                    ?: ResultTranslationV3::class.java
                        .getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { this.constructorRef = it }
            // The defaults are null, the same as the unread locals, so both paths yield equal
            // objects; the last null fills the marker parameter.
            localConstructor.newInstance(
                language,
                text,
                type,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ResultTranslationV3?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The key order matches options; null properties are handed to the writer, whose
        // serializeNulls setting decides whether they appear.
        writer.beginObject()
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultTranslationV3)"
    }
}
