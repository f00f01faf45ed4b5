/*
 * Converts Book to and from JSON with Moshi, through one adapter per field. fromJson reads the
 * four known keys and records which ones it saw in a bitmask. It then builds Book either directly
 * or through Kotlin's defaults constructor, which is looked up by reflection and cached. toJson
 * writes all four keys back in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter as JsonStreamWriter
import com.squareup.moshi.internal.Util as AdapterUtils

class BookJsonAdapter(moshi: Moshi) : JsonAdapter<Book>() {
    /**
     * The index order here matches the when branches in fromJson: 0 contentType, 1 id, 2 mtime, 3
     * object.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contentType", "id", "mtime", "object")

    private val contentTypeAdapter: JsonAdapter<ContentType?> = moshi.adapter(ContentType::class.java, emptySet(), "contentType")

    private val idAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    private val mtimeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "mtime")

    private val bookObjectAdapter: JsonAdapter<BookObject?> = moshi.adapter(BookObject::class.java, emptySet(), "bookObject")

    /**
     * Found on first need and then reused; volatile so that a reference stored by one thread is
     * seen by other threads.
     */
    @Volatile
    private var bookConstructor: Constructor<Book>? = null

    override fun fromJson(reader: JsonReader): Book {
        reader.beginObject()
        var locContentType: ContentType? = null
        var locId: Int? = null
        var mtime: String? = null
        var bookObject: BookObject? = null
        // All bits start set, and each key that is read clears its own bit, so a bit still set
        // after the loop means that parameter takes its Kotlin default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the four options are consumed together with their values and
                    // ignored, so they do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    locContentType = contentTypeAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }

                1 -> {
                    locId = idAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }

                2 -> {
                    mtime = mtimeAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }

                3 -> {
                    bookObject = bookObjectAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
            }
        }
        reader.endObject()
        // All four keys were seen: -1 with bits 0 to 3 cleared is -16, so no defaults are needed.
        if (mask0 == -16) {
            return Book(locContentType, locId, mtime, bookObject)
        }
        val constructor = bookConstructor ?: run {
            @Suppress("UNCHECKED_CAST")
            Book::class.java.getDeclaredConstructor(
                ContentType::class.java,
                Int::class.javaObjectType,
                String::class.java,
                BookObject::class.java,
                Int::class.javaPrimitiveType,
                AdapterUtils.DEFAULT_CONSTRUCTOR_MARKER
            ).also { bookConstructor = it }
        }
        // Example: if only "id" is present the mask is -3, so contentType, mtime and bookObject
        // get ContentType(), "" and BookObject(); the trailing null fills the marker parameter.
        return constructor.newInstance(locContentType, locId, mtime, bookObject, mask0, null)
    }

    override fun toJson(writer: JsonStreamWriter, value_: Book?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contentType")
        contentTypeAdapter.toJson(writer, value_.contentType)
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("mtime")
        mtimeAdapter.toJson(writer, value_.mtime)
        // The bookObject property is written under the JSON key "object", matching its @Json name.
        writer.name("object")
        bookObjectAdapter.toJson(writer, value_.bookObject)
        writer.endObject()
    }

    /**
     * Capacity 26 is the exact length of GeneratedJsonAdapter(Book).
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Book").append(')')
    }
}
