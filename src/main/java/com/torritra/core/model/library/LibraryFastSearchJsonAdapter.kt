/*
 * Decodes and encodes LibraryFastSearch with Moshi, matching the five JSON keys by position in a
 * fixed options table and skipping any other key. Values go through two String adapters. id and
 * language must be present, while type, title or imageUrl may be absent. A bit mask records which
 * of those three were read. When any is missing, the object is built through a constructor that
 * takes the mask, found by reflection once and kept in a field.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LibraryFastSearchJsonAdapter(moshi: Moshi) :
    JsonAdapter<LibraryFastSearch>() {
    /**
     * The order of these names sets the indexes selectName returns in fromJson, so reordering one
     * means renumbering the branches there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "language",
        "type",
        "title",
        "imageUrl",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * imageUrl is read without a null check, unlike the other four keys, so it may come out null.
     */
    private val imageUrlAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "imageUrl",
    )

    /**
     * Filled on the first decode that lacks a defaulted key and reused after that; volatile so
     * other threads see the stored constructor.
     */
    @Volatile
    private var constructorRef: Constructor<LibraryFastSearch>? = null

    override fun fromJson(reader: JsonReader): LibraryFastSearch {
        var id: String? = null
        var language: String? = null
        var type: String? = null
        var title: String? = null
        var imageUrl: String? = null
        // Each cleared bit marks a property with a default value that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id",
                        "id",
                        reader,
                    )
                }

                1 -> {
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "language",
                        "language",
                        reader,
                    )
                }

                2 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader,
                    )
                    // Bits 2, 3 and 4 stand for type, title and imageUrl; bits 0 and 1 stay set
                    // because id and language have no default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "title",
                        "title",
                        reader,
                    )
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    imageUrl = imageUrlAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all three defaulted keys leaves -1 with bits 2, 3 and 4 cleared, which is
        // 0xffffffe3, so the plain constructor is used; the casts hold because type and title were
        // read non-null.
        if (mask0 == 0xffffffe3.toInt()) {
            return LibraryFastSearch(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                language = language ?: throw Util.missingProperty("language", "language", reader),
                type = type as String,
                title = title as String,
                imageUrl = imageUrl,
            )
        } else {
            // Missing properties are filled in by the default-arguments constructor.
            val localConstructor: Constructor<LibraryFastSearch> = this.constructorRef
                ?: LibraryFastSearch::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Example: JSON with only id, language and title leaves mask 0xfffffff7; bits 2 and 4
            // still set make the constructor use the defaults for type and imageUrl, and the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                language ?: throw Util.missingProperty("language", "language", reader),
                type,
                title,
                imageUrl,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LibraryFastSearch?) {
        // A null value is refused instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("language")
        stringAdapter.toJson(writer, value.language)

        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        writer.name("title")
        stringAdapter.toJson(writer, value.title)

        writer.name("imageUrl")
        imageUrlAdapter.toJson(writer, value.imageUrl)

        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("LibraryFastSearch").append(')')
    }
}
