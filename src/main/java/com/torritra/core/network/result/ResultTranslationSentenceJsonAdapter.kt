/*
 * Converts ResultTranslationSentence to and from JSON with the keys index, timestamp, text and
 * translations. The local index is the default mask, while index_ holds the JSON "index" value.
 * index and timestamp are required: if either is missing, missingProperty is thrown in both
 * construction paths, and neither touches the mask. text and translations clear mask bits 2 and 3
 * when read; if either is missing, the cached reflected defaults constructor supplies "" or an
 * empty list. toJson writes all four keys in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultTranslationSentenceJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultTranslationSentence>() {
    private val options: JsonReader.Options = JsonReader.Options.of("index", "timestamp", "text", "translations")

    /**
     * Primitive int adapter, so a JSON null for index is rejected as an unexpected null.
     */
    private val indexAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "index")

    /**
     * Doubles are requested as boxed java.lang.Double because a generic List cannot hold
     * primitives.
     */
    private val timestampAdapter: JsonAdapter<List<Double>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType), emptySet(), "timestamp")

    private val textAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "text")

    private val translationsAdapter: JsonAdapter<List<ResultTranslation>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ResultTranslation::class.java), emptySet(), "translations")

    @Volatile private var constructorCache: Constructor<ResultTranslationSentence>? = null

    override fun fromJson(reader: JsonReader): ResultTranslationSentence {
        var index = -1
        reader.beginObject()
        var index_: Int? = null
        var timestamp: List<Double>? = null
        var text: String? = null
        var translations: List<ResultTranslation>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // No mask bit here: index has no default, so its presence is checked only after
                // the loop.
                0 -> index_ = indexAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)

                1 -> timestamp = timestampAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)

                2 -> {
                    text = textAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                    // Clears bit 2, which is the position of text among the constructor
                    // parameters.
                    index = index and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    translations = translationsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "translations",
                        "translations",
                        reader,
                    )
                    index = index and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF3 has bits 2 and 3 clear, meaning text and translations were both read; bits 0
        // and 1 stay set because index and timestamp never change the mask. Example: leaving out
        // the translations key gives 0xFFFFFFFB, so the else branch defaults translations to an
        // empty list.
        return if (index == 0xFFFFFFF3.toInt()) {
            ResultTranslationSentence(
                index_ ?: throw Util.missingProperty("index", "index", reader),
                timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                text as String,
                translations as List<ResultTranslation>,
            )
        } else {
            // Not every defaulted property was read, so the synthetic defaults constructor fills in the rest.
            val localConstructor: Constructor<ResultTranslationSentence> =
                constructorCache ?: ResultTranslationSentence::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    constructorCache = it
                }
            // The required values are checked again here, before the reflective call, so a missing
            // index or timestamp fails the same way in both branches.
            localConstructor.newInstance(
                index_ ?: throw Util.missingProperty("index", "index", reader),
                timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                text,
                translations,
                index,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ResultTranslationSentence?,
    ) {
        // A null value is refused here; callers that need null output must wrap this adapter with
        // nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("index")
        indexAdapter.toJson(writer, value.index)
        writer.name("timestamp")
        timestampAdapter.toJson(writer, value.timestamp)
        writer.name("text")
        textAdapter.toJson(writer, value.text)
        writer.name("translations")
        translationsAdapter.toJson(writer, value.translations)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("ResultTranslationSentence").append(')')
    }
}
