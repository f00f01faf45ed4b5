/*
 * Reads and writes LessonMetadata as a JSON object through Moshi, with one nullable-string adapter
 * for all three fields. fromJson accepts keys in any order and clears one mask bit for each key it
 * finds. If every key appeared, it calls the plain constructor. Otherwise it calls the Kotlin
 * default-arguments constructor by reflection, caches it in a shared volatile field, and lets the
 * set bits choose which fields take their defaults.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter as JsonOutput
import com.squareup.moshi.internal.Util as AdapterUtils
import java.lang.reflect.Constructor

class LessonMetadataJsonAdapter(moshi: Moshi) :
    JsonAdapter<LessonMetadata>() {
    /**
     * Position in this list is what selectName returns, so the 0, 1 and 2 branches in fromJson
     * depend on this order.
     */
    private val options = JsonReader.Options.of("importLesson", "importMethod", "splittingMethod")

    private val stringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(), "importLesson"
    )

    @Volatile
    private var constructorRef: Constructor<LessonMetadata>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): LessonMetadata {
        var importLesson: String? = null
        var importMethod: String? = null
        var splittingMethod: String? = null
        // Bits 0, 1 and 2 stand for importLesson, importMethod and splittingMethod; a set bit
        // means that key has not been read yet.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    importLesson = stringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null is
                    // kept instead of the default.
                    mask = mask and 0x0000_0001.inv()
                }

                1 -> {
                    importMethod = stringAdapter.fromJson(reader)
                    mask = mask and 0x0000_0002.inv()
                }

                2 -> {
                    splittingMethod = stringAdapter.fromJson(reader)
                    mask = mask and 0x0000_0004.inv()
                }
            }
        }
        reader.endObject()
        // The mask equals ~7 only when bits 0 to 2 are all clear, that is, when every key
        // appeared.
        if (mask == 0x0000_0007.inv()) {
            return LessonMetadata(importLesson, importMethod, splittingMethod)
        } else {
            // Missing properties are filled in with their defaults by the synthetic constructor
            val localConstructor: Constructor<LessonMetadata> = constructorRef ?: run {
                val constructor =
                    LessonMetadata::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        AdapterUtils.DEFAULT_CONSTRUCTOR_MARKER
                    )
                        .also { constructorRef = it }

                constructor
            }

            // call constructor with args and mask, instantiate with default constructor if applicable
            return localConstructor.newInstance(
                importLesson,
                importMethod,
                splittingMethod,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonOutput, value_: LessonMetadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("importLesson")
        stringAdapter.toJson(writer, value_.importLesson)
        writer.name("importMethod")
        stringAdapter.toJson(writer, value_.importMethod)
        writer.name("splittingMethod")
        stringAdapter.toJson(writer, value_.splittingMethod)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(36) { append("GeneratedJsonAdapter(LessonMetadata)") }
    }
}
