/*
 * Moshi adapter that converts LanguageContextNotification to and from a JSON object with "lotd"
 * and "weekly" keys. fromJson clears one mask bit for each property it reads. It then builds the
 * object with the primary constructor when both keys were present, or otherwise with the
 * reflective default-argument constructor, which it caches in a volatile field after the first
 * lookup. toJson always writes both keys.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LanguageContextNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LanguageContextNotification>() {

    /**
     * The position in this list is the index that selectName returns: 0 for lotd and 1 for weekly.
     */
    private val options = JsonReader.Options.of("lotd", "weekly")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "lotd")

    @Volatile
    private var constructorRef: Constructor<LanguageContextNotification>? = null

    override fun toString(): String =
        buildString(49) { append("GeneratedJsonAdapter(LanguageContextNotification)") }

    override fun fromJson(reader: JsonReader): LanguageContextNotification {
        var lotd: String? = null
        var weekly: String? = null

        reader.beginObject()

        // Each bit still set marks a parameter to default. ANDing makes the result independent of
        // key order, and a repeated key overwrites the value but clears the same bit again.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A present key with a JSON null throws instead of using the default.
                    lotd = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lotd",
                        "lotd",
                        reader
                    )

                    mask = mask and -2
                }

                1 -> {
                    weekly = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "weekly",
                        "weekly",
                        reader
                    )

                    mask = mask and -3
                }
            }
        }
        reader.endObject()

        val localConstructor = constructorRef
        // Once a constructor is cached, it handles every case, including mask -4, where it
        // defaults nothing; before that, only incomplete input triggers the reflective lookup.
        return if (localConstructor == null) {
            // A mask of -4 means bits 0 and 1 are both clear. For example, input with only
            // "weekly" gives -1 and -3 = -3, so lotd keeps its default.
            if (mask == -4) {
                LanguageContextNotification(
                    lotd = lotd as String,
                    weekly = weekly as String
                )
            } else {
                LanguageContextNotification::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }.newInstance(
                    lotd,
                    weekly,
                    mask,
                    null
                )
            }
        } else {
            localConstructor.newInstance(
                lotd,
                weekly,
                mask,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: LanguageContextNotification?
    ) {
        // Null objects need the nullSafe wrapper; this adapter itself writes only non-null values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("lotd")
        stringAdapter.toJson(writer, value.lotd)

        writer.name("weekly")
        stringAdapter.toJson(writer, value.weekly)

        writer.endObject()
    }
}
