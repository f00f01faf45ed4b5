/*
 * Converts between JSON objects and ResultTranslationSentenceV3 values for Moshi, using one
 * delegate adapter per property type built once from the Moshi instance. fromJson walks the
 * object's keys and matches each one to a position in options. It stores each value in a local and
 * clears a bit in mask0 for every optional key it sees. A complete object goes to the primary
 * constructor; otherwise the mask goes to a default-filling constructor that is looked up by
 * reflection and cached in constructorRef. toJson writes the five properties back in a fixed
 * order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultTranslationSentenceV3JsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultTranslationSentenceV3>() {
    /**
     * The order of these names is the contract with fromJson: selectName returns the position 0 to
     * 4 that each when branch expects, so reordering them without the branches would store values
     * in the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("index", "cleanText", "text", "timestamp", "translations")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "index")

    /**
     * Shared by cleanText and text; its nullable type lets a JSON null be stored as null instead
     * of raising an error as index does.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "cleanText")

    private val doubleListAdapter: JsonAdapter<List<Double>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                Double::class.javaObjectType,
            ),
            emptySet(),
            "timestamp",
        )

    private val listOfResultTranslationV3Adapter: JsonAdapter<List<ResultTranslationV3>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                ResultTranslationV3::class.java,
            ),
            emptySet(),
            "translations",
        )

    /**
     * Volatile so that a constructor cached by one thread is seen by the others; a race on first
     * use only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ResultTranslationSentenceV3>? = null

    override fun fromJson(reader: JsonReader): ResultTranslationSentenceV3 {
        var index: Int? = null
        var cleanText: String? = null
        var text: String? = null
        var timestamp: List<Double>? = null
        var translations: List<ResultTranslationV3>? = null
        // All bits start set, and each optional key clears its own bit (cleanText 2, text 4,
        // timestamp 8, translations 16); bit 0, for index, is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again and overwrites the earlier value; -1 means a name
            // outside options.
            when (reader.selectName(options)) {
                0 -> index =
                    intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("index", "index", reader)

                1 -> {
                    cleanText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }

                2 -> {
                    text = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }

                3 -> {
                    timestamp = doubleListAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }

                4 -> {
                    translations = listOfResultTranslationV3Adapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe1 is -1 with bits 2, 4, 8 and 16 cleared, so it matches only when all four
        // optional keys arrived; if only timestamp was absent, the mask stays 0xffffffe9 and the
        // reflective path runs.
        return if (mask0 == 0xffffffe1.toInt()) ResultTranslationSentenceV3(
            index = index ?: throw Util.missingProperty("index", "index", reader),
            cleanText = cleanText,
            text = text,
            timestamp = timestamp,
            translations = translations,
        ) else {
            // Defaults are filled in by the synthetic constructor that takes the mask
            val localConstructor: Constructor<ResultTranslationSentenceV3> =
                this.constructorRef
                    ?: ResultTranslationSentenceV3::class.java
                        .getDeclaredConstructor(
                            Int::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter that sets this constructor apart from
            // the public one; index is still required on this path.
            localConstructor.newInstance(
                index ?: throw Util.missingProperty("index", "index", reader),
                cleanText,
                text,
                timestamp,
                translations,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ResultTranslationSentenceV3?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options; whether a null property keeps its key
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("cleanText")
        stringAdapter.toJson(writer, value_.cleanText)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("timestamp")
        doubleListAdapter.toJson(writer, value_.timestamp)
        writer.name("translations")
        listOfResultTranslationV3Adapter.toJson(writer, value_.translations)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ResultTranslationSentenceV3)"
    }
}
