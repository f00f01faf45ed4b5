/*
 * Converts LessonTextToken to and from JSON objects with Moshi, using the fourteen constructor
 * property names as keys. fromJson matches each name against options and decodes the value with a
 * shared delegate adapter. It also clears a bit in a mask for every property that has a Kotlin
 * default. After the object closes, the mask picks the primary constructor when every defaulted
 * property was present. Otherwise it picks a reflective synthetic constructor that fills the
 * missing ones with their defaults. toJson writes all fourteen properties back in the same fixed
 * order.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LessonTextTokenJsonAdapter(moshi: Moshi) : JsonAdapter<LessonTextToken>() {

    /**
     * Position in this list is the number selectName returns, so it must stay in step with the
     * when branches in fromJson; reordering names without renumbering the branches sends values
     * into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "punct",
        "whitespace",
        "isNumber",
        "opentag",
        "closetag",
        "transliteration",
        "index",
        "indexInSentence",
        "isIgnored",
        "text",
        "isUnknown",
        "isKnown",
        "wordId",
        "translation"
    )

    /**
     * One nullable string adapter serves punct, whitespace, opentag, closetag and text, so a JSON
     * null in any of them stays null.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "punct")

    /**
     * Shared by all four Boolean properties; fromJson rejects a null result for each of them
     * because those properties are non-null.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.java, emptySet(), "isNumber")

    private val transliterationAdapter: JsonAdapter<LessonTransliteration?> =
        moshi.adapter(LessonTransliteration::class.java, emptySet(), "transliteration")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "index")

    /**
     * Decodes translation as a string-to-string map; a null result is rejected in fromJson rather
     * than replaced by the empty default.
     */
    private val mapAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "translation")

    /**
     * The capacity 37 is exactly the length of the text built here.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("LessonTextToken")
        append(')')
    }

    /**
     * Caches the reflectively found default-arguments constructor so the lookup is normally done
     * once per adapter; volatile makes a stored value visible to other threads, and two threads
     * racing just look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<LessonTextToken>? = null

    override fun fromJson(reader: JsonReader): LessonTextToken {
        var punct: String? = null
        var whitespace: String? = null
        var isNumber: Boolean? = false
        var opentag: String? = null
        var closetag: String? = null
        var transliteration: LessonTransliteration? = null
        var index: Int? = 0
        var indexInSentence: Int? = 0
        var isIgnored: Boolean? = false
        var text: String? = null
        var isUnknown: Boolean? = false
        var isKnown: Boolean? = false
        var wordId: Int? = 0
        var translation: Map<String, String>? = null
        // Starts with every bit set; bit 1 shl n stands for constructor parameter n, and clearing
        // it marks that parameter as supplied rather than defaulted. Only parameters with defaults
        // get cleared: isNumber is parameter 2 and clears 4, translation is parameter 13 and
        // clears 8192.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for a name not in options without consuming it, so the
                    // name and then its value are skipped to ignore the unknown key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> punct = stringAdapter.fromJson(reader)
                1 -> whitespace = stringAdapter.fromJson(reader)
                2 -> {
                    isNumber = booleanAdapter.fromJson(reader)
                    if (isNumber == null) {
                        // A JSON null for a non-null Boolean fails here, naming the property,
                        // instead of falling back to the default.
                        throw Util.unexpectedNull("isNumber", "isNumber", reader)
                    }
                    mask = mask and 4.inv()
                }

                3 -> opentag = stringAdapter.fromJson(reader)
                4 -> closetag = stringAdapter.fromJson(reader)
                5 -> transliteration = transliterationAdapter.fromJson(reader)
                6 -> {
                    index = intAdapter.fromJson(reader)
                    if (index == null) {
                        throw Util.unexpectedNull("index", "index", reader)
                    }
                    mask = mask and 64.inv()
                }

                7 -> {
                    indexInSentence = intAdapter.fromJson(reader)
                    if (indexInSentence == null) {
                        throw Util.unexpectedNull("indexInSentence", "indexInSentence", reader)
                    }
                    mask = mask and 128.inv()
                }

                8 -> {
                    isIgnored = booleanAdapter.fromJson(reader)
                    if (isIgnored == null) {
                        throw Util.unexpectedNull("isIgnored", "isIgnored", reader)
                    }
                    mask = mask and 256.inv()
                }

                9 -> text = stringAdapter.fromJson(reader)
                10 -> {
                    isUnknown = booleanAdapter.fromJson(reader)
                    if (isUnknown == null) {
                        throw Util.unexpectedNull("isUnknown", "isUnknown", reader)
                    }
                    mask = mask and 1024.inv()
                }

                11 -> {
                    isKnown = booleanAdapter.fromJson(reader)
                    if (isKnown == null) {
                        throw Util.unexpectedNull("isKnown", "isKnown", reader)
                    }
                    mask = mask and 2048.inv()
                }

                12 -> {
                    wordId = intAdapter.fromJson(reader)
                    if (wordId == null) {
                        throw Util.unexpectedNull("wordId", "wordId", reader)
                    }
                    mask = mask and 4096.inv()
                }

                13 -> {
                    translation = mapAdapter.fromJson(reader)
                    if (translation == null) {
                        throw Util.unexpectedNull("translation", "translation", reader)
                    }
                    mask = mask and 8192.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffc23b is -1 with exactly the eight defaulted bits 4, 64, 128, 256, 1024, 2048, 4096
        // and 8192 cleared. Equality means every defaulted property appeared, so the plain
        // constructor takes all values directly. The !! cannot fail because each branch already
        // rejected null.
        return if (mask == 0xffffc23b.toInt()) {
            LessonTextToken(
                punct,
                whitespace,
                isNumber!!,
                opentag,
                closetag,
                transliteration,
                index!!,
                indexInSentence!!,
                isIgnored!!,
                text,
                isUnknown!!,
                isKnown!!,
                wordId!!,
                translation!!
            )
        } else {
            // Signature is the fourteen properties, then the mask, then the marker type. For
            // example {"index":5,"text":"a"} leaves the mask at -65 (only bit 64 cleared), so the
            // seven other defaulted parameters get their declared defaults.
            val constructor = constructorRef ?: LessonTextToken::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.java,
                String::class.java,
                String::class.java,
                LessonTransliteration::class.java,
                Int::class.java,
                Int::class.java,
                Boolean::class.java,
                String::class.java,
                Boolean::class.java,
                Boolean::class.java,
                Int::class.java,
                Map::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The trailing null fills the marker parameter; for every bit still set in mask the
            // declared default replaces the placeholder local passed in that position.
            constructor.newInstance(
                punct,
                whitespace,
                isNumber,
                opentag,
                closetag,
                transliteration,
                index,
                indexInSentence,
                isIgnored,
                text,
                isUnknown,
                isKnown,
                wordId,
                translation,
                mask,
                null
            )
        }
    }

    /**
     * Writes every property in the same order as options, sending nullable ones through their
     * delegates even when null; the derived punctuation property is never written.
     */
    override fun toJson(writer: JsonWriter, value: LessonTextToken?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("punct")
        stringAdapter.toJson(writer, value.punct)
        writer.name("whitespace")
        stringAdapter.toJson(writer, value.whitespace)
        writer.name("isNumber")
        booleanAdapter.toJson(writer, value.isNumber)
        writer.name("opentag")
        stringAdapter.toJson(writer, value.opentag)
        writer.name("closetag")
        stringAdapter.toJson(writer, value.closetag)
        writer.name("transliteration")
        transliterationAdapter.toJson(writer, value.transliteration)
        writer.name("index")
        intAdapter.toJson(writer, value.index)
        writer.name("indexInSentence")
        intAdapter.toJson(writer, value.indexInSentence)
        writer.name("isIgnored")
        booleanAdapter.toJson(writer, value.isIgnored)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("isUnknown")
        booleanAdapter.toJson(writer, value.isUnknown)
        writer.name("isKnown")
        booleanAdapter.toJson(writer, value.isKnown)
        writer.name("wordId")
        intAdapter.toJson(writer, value.wordId)
        writer.name("translation")
        mapAdapter.toJson(writer, value.translation)
        writer.endObject()
    }
}
