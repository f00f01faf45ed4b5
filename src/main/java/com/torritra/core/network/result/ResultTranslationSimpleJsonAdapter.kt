/*
 * Reads and writes ResultTranslationSimple as a JSON object with a single translatedText key.
 * fromJson records in mask0 whether that key was seen, then builds the value directly or through a
 * cached reflective constructor that applies the declared default.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultTranslationSimpleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultTranslationSimple>() {
    private val options: JsonReader.Options = JsonReader.Options.of("translatedText")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "translatedText")

    @Volatile
    private var constructorRef: Constructor<ResultTranslationSimple>? = null

    override fun fromJson(reader: JsonReader): ResultTranslationSimple {
        var translatedText: String? = null
        // Bit 0 stands for translatedText; it stays set when the key is missing.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected here even though the property has a default; only an
                    // absent key yields the empty string.
                    translatedText =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("translatedText", "translatedText", reader)
                    mask0 = mask0 and (1.inv())
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning the key was read and was not null, which makes the
        // cast safe.
        return if (mask0 == -2) ResultTranslationSimple(
            translatedText = translatedText as String,
        ) else {
            // Defaults are filled in by the synthetic constructor that takes the mask
            val localConstructor: Constructor<ResultTranslationSimple> =
                this.constructorRef
                    ?: ResultTranslationSimple::class.java
                        .getDeclaredConstructor(
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { this.constructorRef = it }
            // With bit 0 set, the constructor ignores the null translatedText and uses the
            // empty-string default; the final null fills the marker parameter.
            localConstructor.newInstance(
                translatedText,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ResultTranslationSimple?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The single key is always written, since translatedText is never null.
        writer.beginObject()
        writer.name("translatedText")
        stringAdapter.toJson(writer, value_.translatedText)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultTranslationSimple)"
    }
}
