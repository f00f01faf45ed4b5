/*
 * Reads and writes TranslationsEntity as a JSON object with termWithLanguageAndTarget and
 * translations keys. The property adapters come from the supplied Moshi at construction. fromJson
 * gathers values and tracks in a mask whether the defaulted translations list was seen. It then
 * picks the primary constructor or a cached reflective default-arguments constructor. Unknown keys
 * are skipped.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.token.TokenTranslationSimple
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TranslationsEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TranslationsEntity>() {
    /**
     * Index 0 is termWithLanguageAndTarget and index 1 is translations, matching the when branches
     * below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("termWithLanguageAndTarget", "translations")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "termWithLanguageAndTarget",
    )

    private val translationListAdapter: JsonAdapter<List<TokenTranslationSimple>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            TokenTranslationSimple::class.java,
        ),
        emptySet(),
        "translations",
    )

    @Volatile
    private var constructorRef: Constructor<TranslationsEntity>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TranslationsEntity)"

    override fun fromJson(reader: JsonReader): TranslationsEntity {
        var termWithLanguageAndTarget: String? = null
        var translations: List<TokenTranslationSimple>? = null

        // Only bit 1, the position of translations, matters. It is cleared when translations is
        // read, so if it is still set the constructor supplies emptyList().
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
                // termWithLanguageAndTarget has no default, so it clears no bit; a null value
                // throws here, and an absent one throws after the loop.
                0 ->
                    termWithLanguageAndTarget =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "termWithLanguageAndTarget",
                            "termWithLanguageAndTarget",
                            reader,
                        )

                1 ->
                    {
                        translations = translationListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "translations",
                            "translations",
                            reader,
                        )
                        mask = mask and 0xFFFFFFFD.toInt()
                    }
            }
        }
        reader.endObject()
        // A mask of 0xFFFFFFFD means translations arrived non-null, so the direct constructor runs
        // and the cast holds.
        if (mask == 0xFFFFFFFD.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return TranslationsEntity(
                termWithLanguageAndTarget = termWithLanguageAndTarget ?: throw Util.missingProperty(
                    "termWithLanguageAndTarget",
                    "termWithLanguageAndTarget",
                    reader,
                ),
                translations = translations as List<TokenTranslationSimple>,
            )
        } else {
            // Example: {"termWithLanguageAndTarget":"x"} leaves the mask at -1, so this
            // constructor gets ("x", null, -1, null) and fills translations with its default.
            @Suppress("DEPRECATION")
            val localConstructor = this.constructorRef ?: TranslationsEntity::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                termWithLanguageAndTarget ?: throw Util.missingProperty(
                    "termWithLanguageAndTarget",
                    "termWithLanguageAndTarget",
                    reader,
                ),
                translations,
                mask,
                null,
                // DefaultConstructorMarker
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TranslationsEntity?,
    ) {
        // A null value throws instead of writing JSON null; wrap the adapter with nullSafe() for
        // nullable use.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are written, including an empty translations list, so every property reads
        // back through fromJson.
        writer.beginObject()
        writer.name("termWithLanguageAndTarget")
        stringAdapter.toJson(
            writer,
            value_.termWithLanguageAndTarget,
        )
        writer.name("translations")
        translationListAdapter.toJson(
            writer,
            value_.translations,
        )
        writer.endObject()
    }
}
