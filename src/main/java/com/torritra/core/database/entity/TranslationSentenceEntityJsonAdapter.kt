/*
 * Converts TranslationSentenceEntity to and from a JSON object. The adapter for each property type
 * is resolved from the given Moshi once, at construction, and reused by fromJson and toJson.
 * fromJson collects values into locals and tracks in a bitmask which defaulted parameters were
 * read. It then calls the primary constructor, or, when a default is needed, a Kotlin
 * default-arguments constructor found by reflection and cached in constructorRef.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.lesson.Translation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TranslationSentenceEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TranslationSentenceEntity>() {
    /**
     * The order of names here sets the indexes that selectName returns below: 0 index, 1 lessonId,
     * 2 audio, 3 audio_end, 4 text, 5 translations.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("index", "lessonId", "audio", "audio_end", "text", "translations")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "index",
    )

    /**
     * The boxed Double type is requested so that null values are accepted, and both audio fields
     * share this adapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "audio",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "text",
    )

    private val translationListAdapter: JsonAdapter<List<Translation>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Translation::class.java,
        ),
        emptySet(),
        "translations",
    )

    @Volatile
    private var constructorRef: Constructor<TranslationSentenceEntity>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TranslationSentenceEntity)"

    override fun fromJson(reader: JsonReader): TranslationSentenceEntity {
        var index: Int? = null
        var lessonId: Int? = null
        var audio: Double? = null
        var audioEnd: Double? = null
        var text: String? = null
        var translations: List<Translation>? = null

        // All bits start set. Bit 4 is cleared once text is read and bit 5 once translations is
        // read, matching those parameters' positions. A bit left set tells the default-arguments
        // constructor to use that parameter's default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 ->
                    {
                        // Unknown name, skip it.
                        reader.skipName()
                        reader.skipValue()
                    }
                // A present but null index or lessonId throws here; an absent one is caught after
                // the loop by missingProperty.
                0 ->
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "index",
                        "index",
                        reader,
                    )

                1 -> lessonId =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "lessonId",
                        "lessonId",
                        reader,
                    )

                // The audio fields have no defaults and take no mask bit, so an absent or null
                // value leaves them null.
                2 -> audio = nullableDoubleAdapter.fromJson(reader)
                3 -> audioEnd = nullableDoubleAdapter.fromJson(reader)
                4 ->
                    {
                        text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "text",
                            "text",
                            reader,
                        )
                        mask = mask and 0x00000010.inv()
                    }
                5 ->
                    {
                        translations = translationListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "translations",
                            "translations",
                            reader,
                        )
                        mask = mask and 0x00000020.inv()
                    }
            }
        }
        reader.endObject()
        // Both text and translations were read, so clearing bits 4 and 5 from 0xFFFFFFFF gives
        // 0xFFFFFFCF. The plain constructor runs, and the casts hold because unexpectedNull
        // already rejected nulls.
        if (mask == 0xFFFFFFCF.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return TranslationSentenceEntity(
                index = index ?: throw Util.missingProperty(
                    "index",
                    "index",
                    reader,
                ),
                lessonId = lessonId ?: throw Util.missingProperty(
                    "lessonId",
                    "lessonId",
                    reader,
                ),
                audio = audio,
                audioEnd = audioEnd,
                text = text as String,
                translations = translations as List<Translation>,
            )
        } else {
            // Example: JSON without translations leaves bit 5 set (mask 0xFFFFFFEF). The synthetic
            // constructor takes the six properties plus the mask and a marker, substitutes
            // emptyList() for translations, and keeps the value read for text.
            @Suppress("DEPRECATION")
            val localConstructor = this.constructorRef ?: TranslationSentenceEntity::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Double::class.javaObjectType,
                Double::class.javaObjectType,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                index ?: throw Util.missingProperty(
                    "index",
                    "index",
                    reader,
                ),
                lessonId ?: throw Util.missingProperty(
                    "lessonId",
                    "lessonId",
                    reader,
                ),
                audio,
                audioEnd,
                text,
                translations,
                mask,
                null,
                // DefaultConstructorMarker
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TranslationSentenceEntity?,
    ) {
        // The nullable signature comes from JsonAdapter; a null value must be handled by a
        // nullSafe() wrapper rather than here.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every property in a fixed order and uses the audio_end wire name for audioEnd, so
        // the output reads back through options.
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(
            writer,
            value_.index,
        )
        writer.name("lessonId")
        intAdapter.toJson(
            writer,
            value_.lessonId,
        )
        writer.name("audio")
        nullableDoubleAdapter.toJson(
            writer,
            value_.audio,
        )
        writer.name("audio_end")
        nullableDoubleAdapter.toJson(
            writer,
            value_.audioEnd,
        )
        writer.name("text")
        stringAdapter.toJson(
            writer,
            value_.text,
        )
        writer.name("translations")
        translationListAdapter.toJson(
            writer,
            value_.translations,
        )
        writer.endObject()
    }
}
