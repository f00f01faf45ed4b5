/*
 * Converts TokenTranslations to and from JSON objects using Moshi adapters fetched once at
 * construction. fromJson reads names in any order and tracks in a bitmask whether translations was
 * supplied. It then calls the plain constructor, or a cached reflective default-argument
 * constructor so the empty-list default applies. Unknown names are skipped. An explicit null or an
 * absent key raises an error, and toJson writes both fields in fixed order.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class TokenTranslationsJsonAdapter(moshi: Moshi) : JsonAdapter<TokenTranslations>() {
    /**
     * The order here fixes what selectName returns: 0 for the key, 1 for translations, -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("termWithLanguageAndTarget",
            "translations")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "termWithLanguageAndTarget")

    private val translationsAdapter: JsonAdapter<List<TokenTranslationSimple>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TokenTranslationSimple::class.java), emptySet(), "translations")

    @Volatile
    private var constructorCache: Constructor<TokenTranslations>? = null

    override fun fromJson(reader: JsonReader): TokenTranslations {
        reader.beginObject()
        // All bits start set; bit 1 (value 2) stands for translations, the second constructor
        // parameter, and stays set while that name is absent.
        var i = -1
        var termWithLanguageAndTarget: String? = null
        var translations: List<TokenTranslationSimple>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws here at once; a name that never appears is caught
                // only after the loop.
                0 -> termWithLanguageAndTarget = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("termWithLanguageAndTarget",
                                "termWithLanguageAndTarget", reader)
                1 -> {
                    translations = translationsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("translations", "translations",
                                    reader)

                    // Clear the default bit of [translations], it was given explicitly
                    i = i and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: -1 & ~2 = -3, so -3 means translations was read; it is non-null here because
        // the bit is cleared only after a non-null assignment.
        return if (i == -3) {
            TokenTranslations(
                termWithLanguageAndTarget ?: throw Util.missingProperty("termWithLanguageAndTarget",
                        "termWithLanguageAndTarget", reader), translations!!)
        } else {
            // Missing fields take their defaults through the synthetic constructor
            val localConstructor: Constructor<TokenTranslations> = this.constructorCache ?:
            TokenTranslations::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorCache = it }
            // translations may be null here; the mask, with bit 1 still set, tells the constructor
            // to put in the empty list instead, and the last argument is the null marker.
            localConstructor.newInstance(
                    termWithLanguageAndTarget ?: throw Util.missingProperty("termWithLanguageAndTarget",
                            "termWithLanguageAndTarget", reader),
                    translations, i, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: TokenTranslations?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("termWithLanguageAndTarget")
        stringAdapter.toJson(writer, value.termWithLanguageAndTarget)
        writer.name("translations")
        translationsAdapter.toJson(writer, value.translations)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TokenTranslations)"
    }
}
