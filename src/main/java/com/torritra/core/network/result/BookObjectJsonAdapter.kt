/*
 * Converts BookObject to and from JSON with Moshi, using a single String adapter for imageUrl,
 * language and title. fromJson clears one mask bit for each key it reads. Unless all four keys
 * were read, it builds the object through Kotlin's defaults constructor, which is found by
 * reflection once and cached. toJson writes all four keys in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter as JsonStreamWriter
import com.squareup.moshi.internal.Util as AdapterUtils

class BookObjectJsonAdapter(moshi: Moshi) : JsonAdapter<BookObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "imageUrl", "language", "title")

    private val idAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    /**
     * One adapter is shared by all three String properties, so it is created only once.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "imageUrl")

    @Volatile
    private var bookConstructor: Constructor<BookObject>? = null

    override fun fromJson(reader: JsonReader): BookObject {
        reader.beginObject()
        var locId: Int? = null
        var imageUrl: String? = null
        var language: String? = null
        var title: String? = null
        // Bit 0 is id, bit 1 imageUrl, bit 2 language and bit 3 title; a bit still set after the
        // loop selects that property's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the four options are consumed together with their values and
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    locId = idAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }

                1 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }

                2 -> {
                    language = stringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }

                3 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
            }
        }
        reader.endObject()
        // -16 means bits 0 to 3 were all cleared, that is, every key appeared.
        if (mask0 == -16) {
            return BookObject(locId, imageUrl, language, title)
        }
        val constructor = bookConstructor ?: run {
            @Suppress("UNCHECKED_CAST")
            BookObject::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                AdapterUtils.DEFAULT_CONSTRUCTOR_MARKER
            ).also { bookConstructor = it }
        }
        // Example: {"title":"X"} leaves the mask at -9, so id, imageUrl and language fall back to
        // their null defaults while title is "X".
        return constructor.newInstance(locId, imageUrl, language, title, mask0, null)
    }

    override fun toJson(writer: JsonStreamWriter, value_: BookObject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value_.imageUrl)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }

    /**
     * Capacity 32 is the exact length of GeneratedJsonAdapter(BookObject).
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("BookObject").append(')')
    }
}
