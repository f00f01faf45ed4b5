/*
 * Converts RequestLanguageContextNotification to and from a JSON object with lotd and weekly keys.
 * fromJson clears one bit of a mask for each key it sees. Unless both keys were seen, it builds
 * the object through the Kotlin defaults constructor, which is looked up once by reflection and
 * cached in a volatile field. toJson writes both keys in order.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class RequestLanguageContextNotificationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RequestLanguageContextNotification>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("lotd", "weekly")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "lotd",
    )

    @Volatile
    private var constructorRef: Constructor<RequestLanguageContextNotification>? =
        null

    override fun fromJson(reader: JsonReader): RequestLanguageContextNotification {
        // Bit 0 stands for lotd and bit 1 for weekly. When both are present, -1 with bits 0 and 1
        // cleared gives -4, which is 0x3.inv().
        var mask0 = -1
        var lotd: String? = null
        var weekly: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    lotd = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // If only weekly is seen, mask0 ends at -3, so the defaults constructor gives
                    // lotd its null default.
                    weekly = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // Every defaulted field was present, so the defaults constructor is not needed.
        if (mask0 == 0x3.inv()) {
            return RequestLanguageContextNotification(lotd, weekly)
        }
        // The field is read once into a local so that the null check and the later use see the
        // same value.
        val localConstructor = constructorRef
        return if (localConstructor == null) {
            // The parameter list must match the defaults constructor exactly: both strings, then
            // the mask as a primitive int, then the marker type; otherwise the lookup throws.
            val constructor =
                RequestLanguageContextNotification::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
            constructorRef = constructor
            constructor.newInstance(
                lotd,
                weekly,
                mask0,
                null,
            )
        } else {
            localConstructor.newInstance(
                lotd,
                weekly,
                mask0,
                null,
            )
        }
    }

    /**
     * 56 is the length of the result: 21 for the prefix, 34 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String =
        buildString(56) {
            append("GeneratedJsonAdapter(")
                .append("RequestLanguageContextNotification")
                .append(')')
        }

    override fun toJson(
        writer: JsonWriter,
        value_: RequestLanguageContextNotification?,
    ) {
        // Null values are rejected here; callers must wrap the adapter with nullSafe to write
        // them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lotd")
        stringAdapter.toJson(writer, value_.lotd)
        writer.name("weekly")
        stringAdapter.toJson(writer, value_.weekly)
        writer.endObject()
    }
}
