/*
 * Converts ResultPlaylistFolder to and from a JSON object with the keys pk, title, isDefault and
 * isFeatured. fromJson accepts the keys in any order and rejects JSON nulls. It records in a bit
 * mask which defaulted fields appeared, then builds the object with the plain constructor or with
 * the Kotlin defaults constructor, which is found by reflection and cached in constructorRef.
 * toJson writes all four keys in a fixed order, and one boolean adapter serves both flags.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class ResultPlaylistFolderJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResultPlaylistFolder>() {
    /**
     * selectName returns a key's index in this list, so this order must match the 0 to 3 branches
     * in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("pk", "title", "isDefault", "isFeatured")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(), "pk",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "title",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(), "isDefault",
    )

    @Volatile
    private var constructorRef: Constructor<ResultPlaylistFolder>? = null


    /**
     * 42 is the exact length of the returned text.
     */
    override fun toString(): String = buildString(42) { append("GeneratedJsonAdapter(ResultPlaylistFolder)") }



    override fun fromJson(reader: JsonReader): ResultPlaylistFolder? {
        // The initial 0 and false only fill the primitive slots. When a key is absent its mask bit
        // stays set, and the defaults constructor then uses the declared default instead of these
        // values.
        var pk: Int? = 0
        var title: String? = null
        var isDefault: Boolean? = false
        var isFeatured: Boolean? = false
        // All bits start set. Bits 0, 2 and 3 are cleared as pk, isDefault and isFeatured are
        // read, and bit 1 is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    pk = intAdapter.fromJson(reader)
                    // A JSON null for pk is an error, not a fall-back to the default.
                    // Util.unexpectedNull names both the property and the JSON key.
                    if (pk == null) {
                        throw Util.unexpectedNull(
                            "pk", "pk",
                            reader,
                        )
                    }

                    mask0 = mask0 and 0x00000001.inv()
                }

                // title clears no mask bit. Its presence is checked after the loop, and a missing
                // title throws Util.missingProperty on either path.
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull(
                            "title", "title",
                            reader,
                        )
                    }

                }

                2 -> {
                    isDefault = booleanAdapter.fromJson(reader)
                    if (isDefault == null) {
                        throw Util.unexpectedNull(
                            "isDefault",
                            "isDefault", reader,
                        )
                    }

                    mask0 = mask0 and 0x00000004.inv()
                }

                3 -> {
                    isFeatured = booleanAdapter.fromJson(reader)
                    if (isFeatured == null) {
                        throw Util.unexpectedNull(
                            "isFeatured",
                            "isFeatured", reader,
                        )
                    }

                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // -14 is -1 - 1 - 4 - 8, so pk, isDefault and isFeatured were all read. If only isFeatured
        // is absent, the mask is -6 and the reflective path runs.
        return if (mask0 == -14) {
            // All parameters with defaults are set, invoke the constructor directly
            ResultPlaylistFolder(
                pk = pk!!,
                title = title ?: throw Util.missingProperty("title", "title", reader),
                isDefault = isDefault!!,
                isFeatured = isFeatured!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResultPlaylistFolder> = this.constructorRef ?:
            ResultPlaylistFolder::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The arguments follow the looked-up signature: the four fields, then mask0 so that
            // set bits select defaults, then null for the marker parameter.
            localConstructor.newInstance(
                pk,
                title ?: throw Util.missingProperty("title", "title", reader),
                isDefault,
                isFeatured,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ResultPlaylistFolder?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pk")
        intAdapter.toJson(writer, value_.pk)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("isDefault")
        booleanAdapter.toJson(writer, value_.isDefault)
        writer.name("isFeatured")
        booleanAdapter.toJson(writer, value_.isFeatured)
        writer.endObject()
    }
}
