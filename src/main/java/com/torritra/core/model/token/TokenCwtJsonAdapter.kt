/*
 * Reads and writes TokenCwt as a JSON object with seven fixed keys through Moshi. fromJson walks
 * the keys with a precomputed option table and records in a bit mask which ones arrived. It then
 * builds the object with the plain constructor when all seven came, or with Kotlin's synthetic
 * defaults constructor when any is missing; that constructor is found once by reflection and
 * cached. toJson writes all seven keys in one fixed order.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TokenCwtJsonAdapter(moshi: Moshi) : JsonAdapter<TokenCwt>() {

    @Volatile
    private var constructorRef: Constructor<TokenCwt>? = null

    /**
     * Each name's position is the index selectName returns and the bit fromJson clears, so
     * reordering this list means changing both the when branches and the masks.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "word",
        "sentence",
        "languageSrc",
        "languageDst",
        "translation",
        "sentenceIndex",
        "sentenceTokenIndex"
    )

    /**
     * One adapter serves all five String properties, even though it is requested under the name
     * word.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "word"
    )

    /**
     * Shared by both Int properties; a JSON null for either is turned into unexpectedNull.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "sentenceIndex"
    )

    override fun fromJson(reader: JsonReader): TokenCwt {
        // Zero is only a placeholder: if the key is absent, its bit stays set and the defaults
        // constructor replaces the passed value.
        var sentenceIndex: Int = 0
        var word: String? = null
        // Starts with every bit set; bit i (0x1 up to 0x40) stays set while the property at
        // options index i has not been read.
        var mask0 = -1
        var sentenceTokenIndex: Int = sentenceIndex
        var sentence: String? = null
        var languageSrc: String? = null
        var languageDst: String? = null
        var translation: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names give -1 and are skipped together with their value; a repeated key
            // overwrites the earlier value and clears a bit that is already clear.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    word = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("word", "word", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    sentence = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sentence", "sentence", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    languageSrc = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("languageSrc", "languageSrc", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    languageDst = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("languageDst", "languageDst", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    translation = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("translation", "translation", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    sentenceIndex = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sentenceIndex", "sentenceIndex", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    sentenceTokenIndex = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sentenceTokenIndex", "sentenceTokenIndex", reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // All properties present: use the primary constructor, otherwise the synthetic defaults constructor.
        if (mask0 == 0xffffff80.toInt()) {
            // The casts hold because a cleared bit means the adapter returned non-null; a null
            // would already have thrown.
            return TokenCwt(
                word = word as String,
                sentence = sentence as String,
                languageSrc = languageSrc as String,
                languageDst = languageDst as String,
                translation = translation as String,
                sentenceIndex = sentenceIndex,
                sentenceTokenIndex = sentenceTokenIndex
            )
        } else {
            // Example: JSON lacking only translation leaves 0x10 set, so mask0 is 0xffffff90 and
            // this path runs, with translation taking its declared default.
            val localConstructor: Constructor<TokenCwt> = this.constructorRef
                ?: TokenCwt::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the constructor signature: the seven values, then the mask as the
            // extra Int, then null in the marker slot.
            return localConstructor.newInstance(
                word,
                sentence,
                languageSrc,
                languageDst,
                translation,
                sentenceIndex,
                sentenceTokenIndex,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; otherwise every key is emitted, so reading
     * the output back takes the primary-constructor path.
     */
    override fun toJson(writer: JsonWriter, value: TokenCwt?) {
        val v = value ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("word")
        stringAdapter.toJson(writer, v.word)
        writer.name("sentence")
        stringAdapter.toJson(writer, v.sentence)
        writer.name("languageSrc")
        stringAdapter.toJson(writer, v.languageSrc)
        writer.name("languageDst")
        stringAdapter.toJson(writer, v.languageDst)
        writer.name("translation")
        stringAdapter.toJson(writer, v.translation)
        writer.name("sentenceIndex")
        intAdapter.toJson(writer, v.sentenceIndex)
        writer.name("sentenceTokenIndex")
        intAdapter.toJson(writer, v.sentenceTokenIndex)
        writer.endObject()
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("TokenCwt").append(')')
    }
}
