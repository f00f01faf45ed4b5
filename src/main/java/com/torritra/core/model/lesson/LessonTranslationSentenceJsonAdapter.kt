/*
 * Reads and writes LessonTranslationSentence as a JSON object through Moshi. index and lessonId
 * are required: a JSON null fails as soon as it is read, but absence fails only after the whole
 * object is consumed. text and translations clear mask bits 0x10 and 0x20 when present, while
 * audio and audioEnd pass through as nullable doubles with no default. When both defaulted fields
 * were seen the primary constructor is used. Otherwise a cached synthetic constructor supplies
 * their defaults.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LessonTranslationSentenceJsonAdapter(moshi: Moshi) :
    JsonAdapter<LessonTranslationSentence>() {
    /**
     * Indexes returned by selectName map to the when branches in fromJson, so the order here
     * matters.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "index",
        "lessonId",
        "audio",
        "audioEnd",
        "text",
        "translations"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "index"
    )

    /**
     * javaObjectType asks for the boxed Double, so a JSON null in audio or audioEnd decodes to
     * null.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "audio"
    )

    /**
     * Non-null text adapter; a JSON null for text is rejected in fromJson rather than turned into
     * the empty default.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "text"
    )

    private val listAdapter: JsonAdapter<List<Translation>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Translation::class.java
        ),
        emptySet(),
        "translations"
    )

    override fun toString() = buildString(47) {
        append("GeneratedJsonAdapter(")
        append("LessonTranslationSentence")
        append(')')
    }

    /**
     * Caches the reflective constructor lookup across calls; volatile publishes it to other
     * threads.
     */
    @Volatile
    private var constructorRef: Constructor<LessonTranslationSentence>? = null

    override fun fromJson(reader: JsonReader): LessonTranslationSentence {
        var index: Int? = null
        var lessonId: Int? = null
        var audio: Double? = null
        var audioEnd: Double? = null
        var text: String? = null
        var translations: List<Translation>? = null
        // Bit 1 shl n marks constructor parameter n. Only text (parameter 4, bit 0x10) and
        // translations (parameter 5, bit 0x20) have defaults, so only those bits are ever cleared.
        // index and lessonId are tracked through their nullable locals instead.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored, name first and then value.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    index = intAdapter.fromJson(reader)
                    if (index == null) {
                        throw Util.unexpectedNull("index", "index", reader)
                    }
                }

                1 -> {
                    lessonId = intAdapter.fromJson(reader)
                    if (lessonId == null) {
                        throw Util.unexpectedNull("lessonId", "lessonId", reader)
                    }
                }

                2 -> audio = doubleAdapter.fromJson(reader)
                3 -> audioEnd = doubleAdapter.fromJson(reader)
                4 -> {
                    text = stringAdapter.fromJson(reader)
                    if (text == null) {
                        throw Util.unexpectedNull("text", "text", reader)
                    }
                    mask = mask and 0x00000010.inv()
                }

                5 -> {
                    translations = listAdapter.fromJson(reader)
                    if (translations == null) {
                        throw Util.unexpectedNull(
                            "translations",
                            "translations",
                            reader
                        )
                    }
                    mask = mask and 0x00000020.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffcf is -1 with bits 0x10 and 0x20 cleared, so this branch runs only when both
        // text and translations appeared.
        return if (mask == 0xffffffcf.toInt()) {
            LessonTranslationSentence(
                index = index ?: throw Util.missingProperty("index", "index", reader),
                lessonId = lessonId ?: throw Util.missingProperty(
                    "lessonId",
                    "lessonId",
                    reader
                ),
                audio = audio,
                audioEnd = audioEnd,
                text = text!!,
                translations = translations!!
            )
        } else {
            // Parameters mirror the primary constructor, then the mask and the marker. For
            // {"index":3,"lessonId":7,"text":"Hi"} the mask ends at -17 with bit 0x20 still set,
            // so translations becomes emptyList despite the null passed for it.
            val localConstructor: Constructor<LessonTranslationSentence> =
                this.constructorRef ?: LessonTranslationSentence::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // A missing index or lessonId throws here, after endObject, so the reader has already
            // consumed the whole object.
            localConstructor.newInstance(
                index ?: throw Util.missingProperty("index", "index", reader),
                lessonId ?: throw Util.missingProperty("lessonId", "lessonId", reader),
                audio,
                audioEnd,
                text,
                translations,
                mask,
                null
            )
        }
    }

    /**
     * Writes all six properties in options order; the startTime and endTime getters are derived
     * and are not written.
     */
    override fun toJson(writer: JsonWriter, value: LessonTranslationSentence?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value.index)
        writer.name("lessonId")
        intAdapter.toJson(writer, value.lessonId)
        writer.name("audio")
        doubleAdapter.toJson(writer, value.audio)
        writer.name("audioEnd")
        doubleAdapter.toJson(writer, value.audioEnd)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("translations")
        listAdapter.toJson(writer, value.translations)
        writer.endObject()
    }
}
