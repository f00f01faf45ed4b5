/*
 * Converts between JSON objects and CollectionsFilterProvider. fromJson matches the id and title
 * keys and tracks which appeared in the low two mask bits. It builds the object directly when both
 * appeared, and otherwise through a reflected default-argument constructor cached in
 * constructorRef. toJson hands both values, nulls included, to the delegate adapters in a fixed
 * order.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CollectionsFilterProviderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CollectionsFilterProvider>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title")
    /**
     * Uses the boxed Int type, matching the nullable id property and the Integer parameter in the
     * constructor lookup below.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "id")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "title")

    @Volatile
    private var constructorRef: Constructor<CollectionsFilterProvider>? = null

    override fun fromJson(reader: JsonReader): CollectionsFilterProvider {
        reader.beginObject()
        var id: Int? = null
        var title: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null id or title is kept and still marks its key as present.
                    id = integerAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means bits 0 and 1 were both cleared. Example: {"title":"x"} clears only bit
        // 1, leaving 0xfffffffd, so the constructor branch sets id to its default of null.
        if (mask0 == 0xfffffffc.toInt()) {
            return CollectionsFilterProvider(
                id = id,
                title = title
            )
        } else {
            // Some properties are missing; use the constructor that fills in defaults.
            val localConstructor: Constructor<CollectionsFilterProvider> = this.constructorRef
                ?: CollectionsFilterProvider::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The arguments are id, title, the use-default mask and null for the marker; the
            // lookup above throws NoSuchMethodException if these types stop matching the class.
            return localConstructor.newInstance(id, title, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CollectionsFilterProvider?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        integerAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }

    /**
     * The capacity of 47 is 21 + 25 + 1, the exact length of the result.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("CollectionsFilterProvider").append(')')
    }
}
