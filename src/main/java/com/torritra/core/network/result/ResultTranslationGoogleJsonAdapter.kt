/*
 * Converts ResultTranslationGoogle to and from JSON holding a single translations array, passing
 * the elements to the adapter Moshi resolves for List<ResultTranslationSimple>. fromJson uses one
 * mask bit to track whether the array was present. If it was absent, fromJson calls the reflected
 * defaults constructor kept in constructorCache, so translations becomes the declared empty list.
 * toJson always writes the array.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultTranslationGoogleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultTranslationGoogle>() {
    private val options: JsonReader.Options = JsonReader.Options.of("translations")

    /**
     * Built once from a parameterized List type, so element decoding goes through whatever adapter
     * Moshi has for ResultTranslationSimple.
     */
    private val translationsAdapter: JsonAdapter<List<ResultTranslationSimple>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ResultTranslationSimple::class.java), emptySet(), "translations")

    @Volatile private var constructorCache: Constructor<ResultTranslationGoogle>? = null

    override fun fromJson(reader: JsonReader): ResultTranslationGoogle {
        var index = -1
        reader.beginObject()
        var translations: List<ResultTranslationSimple>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    translations = translationsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "translations",
                        "translations",
                        reader,
                    )
                    // Clears bit 0, leaving 0xFFFFFFFE. A key present with a null value throws
                    // above rather than defaulting.
                    index = index and 0xFFFFFFFE.toInt()
                }
            }
        }
        reader.endObject()
        // Equal only if translations was read. Example: {"other":1} leaves index at -1, so the
        // else branch runs with bit 0 still set and the list defaults to empty.
        return if (index == 0xFFFFFFFE.toInt()) {
            ResultTranslationGoogle(translations as List<ResultTranslationSimple>)
        } else {
            // The defaulted property was not read, so the synthetic defaults constructor fills it in.
            val localConstructor: Constructor<ResultTranslationGoogle> =
                constructorCache ?: ResultTranslationGoogle::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    constructorCache = it
                }
            localConstructor.newInstance(translations, index, null)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ResultTranslationGoogle?,
    ) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("translations")
        translationsAdapter.toJson(writer, value.translations)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ResultTranslationGoogle").append(')')
    }
}
