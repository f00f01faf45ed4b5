/*
 * Converts between JSON objects and CollectionsFilterLessonTag. fromJson reads the single title
 * key and records its presence in bit 0 of a mask. It builds the object directly when the key
 * appeared, and otherwise through the cached default-argument constructor. toJson passes title to
 * the writer under the title key, whether it is null or not.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CollectionsFilterLessonTagJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CollectionsFilterLessonTag>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    @Volatile
    private var constructorRef: Constructor<CollectionsFilterLessonTag>? = null

    override fun fromJson(reader: JsonReader): CollectionsFilterLessonTag {
        reader.beginObject()
        var title: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted for title and still counts as present.
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means only bit 0 was cleared, so title appeared; an empty object {} keeps the
        // mask at -1 and goes to the default branch, which yields a null title.
        if (mask0 == 0xfffffffe.toInt()) {
            return CollectionsFilterLessonTag(
                title = title
            )
        } else {
            // Some properties are missing; use the constructor that fills in defaults.
            val localConstructor: Constructor<CollectionsFilterLessonTag> = this.constructorRef
                ?: CollectionsFilterLessonTag::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Because bit 0 is set, the constructor ignores the passed title and uses its default.
            return localConstructor.newInstance(title, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CollectionsFilterLessonTag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }

    /**
     * The capacity of 48 is 21 + 26 + 1, the exact length of the result.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("CollectionsFilterLessonTag").append(')')
    }
}
