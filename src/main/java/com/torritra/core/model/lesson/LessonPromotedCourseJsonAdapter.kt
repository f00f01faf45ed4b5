/*
 * Converts LessonPromotedCourse to and from JSON objects with Moshi, using one shared
 * nullable-string adapter. While parsing, each recognised key clears a bit in a mask. A fully
 * populated object goes straight to the primary constructor. A partial one goes through the cached
 * synthetic default-arguments constructor, which applies defaults for the bits still set. Writing
 * emits all three keys in a fixed order.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter as JsonOutput
import com.squareup.moshi.internal.Util as AdapterUtils
import java.lang.reflect.Constructor

class LessonPromotedCourseJsonAdapter(moshi: Moshi) :
    JsonAdapter<LessonPromotedCourse>() {
    /**
     * selectName yields each name's index here, and that index picks the branch in fromJson, so
     * reordering this list breaks parsing.
     */
    private val options = JsonReader.Options.of("ctaText", "description", "ctaUrl")

    private val stringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(), "ctaText"
    )

    /**
     * Looked up lazily on the first object with an absent key; volatile so other threads see it,
     * and concurrent lookups just repeat the same work.
     */
    @Volatile
    private var constructorRef: Constructor<LessonPromotedCourse>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): LessonPromotedCourse {
        var ctaText: String? = null
        var description: String? = null
        var ctaUrl: String? = null
        // All bits start set; bit 0 is ctaText, bit 1 description, bit 2 ctaUrl, each cleared once
        // its key is read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys other than the three listed are ignored, along with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    ctaText = stringAdapter.fromJson(reader)
                    mask = mask and 0x0000_0001.inv()
                }

                1 -> {
                    description = stringAdapter.fromJson(reader)
                    mask = mask and 0x0000_0002.inv()
                }

                2 -> {
                    ctaUrl = stringAdapter.fromJson(reader)
                    // A null JSON value still clears the bit, so the field stays null rather than
                    // taking its default.
                    mask = mask and 0x0000_0004.inv()
                }
            }
        }
        reader.endObject()
        // Comparing with ~7 checks that bits 0, 1 and 2 have all been cleared.
        if (mask == 0x0000_0007.inv()) {
            return LessonPromotedCourse(ctaText, description, ctaUrl)
        } else {
            // Missing properties are filled in with their defaults by the synthetic constructor
            val localConstructor: Constructor<LessonPromotedCourse> = constructorRef ?: run {
                val constructor =
                    LessonPromotedCourse::class.java.getDeclaredConstructor(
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
            return localConstructor.newInstance(ctaText, description, ctaUrl, mask, null)
        }
    }

    override fun toJson(writer: JsonOutput, value_: LessonPromotedCourse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ctaText")
        stringAdapter.toJson(writer, value_.ctaText)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("ctaUrl")
        stringAdapter.toJson(writer, value_.ctaUrl)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 42 is exactly the length of the appended text.
        return buildString(42) { append("GeneratedJsonAdapter(LessonPromotedCourse)") }
    }
}
