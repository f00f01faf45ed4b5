/*
 * Converts ResultTokenCwt to and from a JSON object with five string fields, mapping src_language
 * and dst_language to languageSrc and languageDst. fromJson accepts the keys in any order and
 * records in a bit mask which fields arrived. When every field is present it calls the plain
 * constructor; otherwise it goes through a defaults constructor found by reflection and kept in
 * constructorCache. toJson always writes all five keys in a fixed order.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultTokenCwtJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResultTokenCwt>() {
    /**
     * Positions in this list are the numbers selectName returns below, so reordering these names
     * means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("word", "sentence", "src_language", "dst_language", "translation")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "word")

    /**
     * Looked up only on first need; volatile so a constructor stored by one thread is visible to
     * others.
     */
    @Volatile private var constructorCache: Constructor<ResultTokenCwt>? = null

    override fun fromJson(reader: JsonReader): ResultTokenCwt {
        // Bit mask starting with every bit set. Reading the field at options position n clears bit
        // n, and the bits still set later tell the defaults constructor which parameters to
        // default.
        var index = -1
        reader.beginObject()
        var word: String? = null
        var sentence: String? = null
        var languageSrc: String? = null
        var languageDst: String? = null
        var translation: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped together with their whole value, so extra fields in
                    // the payload don't fail parsing.
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null here throws instead of falling back to a default; a repeated key
                    // simply overwrites the earlier value.
                    word = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("word", "word", reader)
                    index = index and 0x000001.inv()
                }

                1 -> {
                    sentence = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentence", "sentence", reader)
                    index = index and 0x000002.inv()
                }

                2 -> {
                    languageSrc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageSrc", "src_language", reader)
                    index = index and 0x000004.inv()
                }

                3 -> {
                    languageDst = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("languageDst", "dst_language", reader)
                    index = index and 0x000008.inv()
                }

                4 -> {
                    translation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("translation", "translation", reader)
                    index = index and 0x000010.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE0 has its low five bits clear, meaning every field was read. Example: reading
        // only word and translation gives -1 & ~0x01 & ~0x10 = 0xFFFFFFEE, so bits 1 to 3 stay set
        // and sentence, languageSrc and languageDst take their defaults.
        return if (index == 0xFFFFFFE0.toInt()) {
            // The casts hold because each bit is cleared only right after a non-null assignment to
            // its variable.
            ResultTokenCwt(
                word as String,
                sentence as String,
                languageSrc as String,
                languageDst as String,
                translation as String,
            )
        } else {
            // Not every defaulted property was read, so the synthetic defaults constructor fills in the rest.
            val localConstructor: Constructor<ResultTokenCwt> =
                constructorCache ?: ResultTokenCwt::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    constructorCache = it
                }
            // The mask goes in as the Int parameter, and the trailing null fills the marker slot
            // that sets this constructor apart from the normal one.
            localConstructor.newInstance(
                word,
                sentence,
                languageSrc,
                languageDst,
                translation,
                index,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ResultTokenCwt?,
    ) {
        // A null value is refused here; callers that need null output must wrap this adapter with
        // nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("word")
        stringAdapter.toJson(writer, value.word)
        writer.name("sentence")
        stringAdapter.toJson(writer, value.sentence)
        writer.name("src_language")
        stringAdapter.toJson(writer, value.languageSrc)
        writer.name("dst_language")
        stringAdapter.toJson(writer, value.languageDst)
        writer.name("translation")
        stringAdapter.toJson(writer, value.translation)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ResultTokenCwt").append(')')
    }
}
