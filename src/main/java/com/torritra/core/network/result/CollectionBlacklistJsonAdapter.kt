/*
 * Reads and writes CollectionBlacklist JSON through Moshi. fromJson matches keys against options,
 * hands each value to the int or string adapter built in init, and records in mask0 which keys it
 * saw. toJson writes both keys in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("unused")
class CollectionBlacklistJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CollectionBlacklist>() {
    public val options: JsonReader.Options

    public val intAdapter: JsonAdapter<Int?>

    public val stringAdapter: JsonAdapter<String?>

    @Volatile
    private var constructorRef: Constructor<CollectionBlacklist>? = null

    init {
        val options = JsonReader.Options.of("id", "title")
        this.options = options

        val adapter = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "id")
        this.intAdapter = adapter

        val adapter1 = moshi.adapter<String?>(String::class.java,
            emptySet(), "title")
        this.stringAdapter = adapter1
    }

    public override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("CollectionBlacklist").append(')') }

    public override fun fromJson(reader: JsonReader): CollectionBlacklist {
        var id: Int? = null

        var title: String? = null

        // All bits start set. Reading id clears bit 0 and reading title clears bit 1, and any bit
        // still set tells the defaults constructor to use that property's declared default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // An index of -1 means an unknown key, and its name and value are skipped. A repeated
            // key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)

                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    title = stringAdapter.fromJson(reader)

                    mask0 = mask0 and 0x2.inv()
                }

                -1 -> { reader.skipName()
                    reader.skipValue() }
            }
        }
        reader.endObject()
        // -4 means both keys were read. With only title present, mask0 is -1 and 2.inv() = -3, so
        // the reflective constructor runs and id gets its default of null.
        return if (mask0 == -4) {
            @Suppress("UNCHECKED_CAST")
            CollectionBlacklist(id, title)
        } else {
            val localConstructor: Constructor<CollectionBlacklist> = this.constructorRef ?:
            CollectionBlacklist::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                String::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { this.constructorRef = it }
            localConstructor.newInstance(
                id,
                title,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value: CollectionBlacklist?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)

        writer.name("title")
        stringAdapter.toJson(writer, value.title)

        writer.endObject()
    }
}
