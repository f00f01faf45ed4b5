/*
 * Reads and writes DictionaryLocale as a JSON object with "code" and "title" keys through Moshi.
 * fromJson matches each name against the options table and decodes each value with the shared
 * string adapter. It records in a bit mask whether the defaulted title was supplied, and that mask
 * picks between the primary constructor and the reflective default-argument constructor, which is
 * looked up once and then cached. toJson always writes both properties.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DictionaryLocaleJsonAdapter(moshi: Moshi) : JsonAdapter<DictionaryLocale>() {

    /**
     * The order here gives the indexes used by the when branches in fromJson: 0 is code and 1 is
     * title.
     */
    private val options = JsonReader.Options.of("code", "title")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "code")

    /**
     * Set by the first fromJson call that lacks a title; volatile so the cached reference is
     * visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<DictionaryLocale>? = null

    override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(DictionaryLocale)") }

    override fun fromJson(reader: JsonReader): DictionaryLocale {
        var code: String? = null
        var title: String? = null

        reader.beginObject()

        // All bits set means the defaulted parameter is still missing; reading title clears bit 1,
        // which gives -3.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored, so extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A present key with a JSON null throws here instead of falling back to a
                    // default.
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "code",
                        "code",
                        reader
                    )
                }

                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "title",
                        "title",
                        reader
                    )

                    mask = -3
                }
            }
        }
        reader.endObject()

        // A mask of -3 means title was read as non-null, so the cast cannot fail. For example,
        // {"code":"en"} leaves the mask at -1 and takes the default-argument path, where title
        // gets its declared default.
        return if (mask == -3) {
            DictionaryLocale(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                title = title as String
            )
        } else {
            // The synthetic constructor takes the two strings, the mask and a marker; each set bit
            // in the mask tells it which argument to replace with its default.
            val localConstructorRef = constructorRef ?: DictionaryLocale::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            val result = localConstructorRef.newInstance(
                code ?: throw Util.missingProperty("code", "code", reader),
                title,
                mask,
                null
            )
            result
        }

    }

    override fun toJson(
        writer: JsonWriter,
        value: DictionaryLocale?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)

        writer.endObject()
    }

}
