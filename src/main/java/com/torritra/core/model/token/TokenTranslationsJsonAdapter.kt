package com.torritra.core.model.token

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import ne.l_2
import ne.n_2
import pe.b_2
import java.lang.reflect.Constructor

/**
 * Reads and writes TokenTranslations; unknown keys are skipped, and a null for either field is an
 * error.
 */
@Suppress("unused")
class TokenTranslationsJsonAdapter(moshi: Moshi) : JsonAdapter<TokenTranslations>() {
    /**
     * Option indexes follow this order, so the 0 and 1 branches below depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("termWithLanguageAndTarget",
            "translations")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "termWithLanguageAndTarget")

    private val translationsAdapter: JsonAdapter<List<TokenTranslationSimple>> =
            moshi.adapter(n_2.d(List::class.java, TokenTranslationSimple::class.java), emptySet(), "translations")

    @Volatile
    private var constructorCache: Constructor<TokenTranslations>? = null

    override fun fromJson(reader: JsonReader): TokenTranslations {
        reader.c()
        // Bit mask of defaulted parameters; bit 1 stands for translations and starts set.
        var i = -1
        var termWithLanguageAndTarget: String? = null
        var translations: List<TokenTranslationSimple>? = null
        while (reader.g()) {
            when (reader.u(options)) {
                -1 -> {
                    reader.w()
                    reader.x()
                }
                0 -> termWithLanguageAndTarget = stringAdapter.fromJson(reader) ?:
                        throw b_2.l("termWithLanguageAndTarget",
                                "termWithLanguageAndTarget", reader)
                1 -> {
                    translations = translationsAdapter.fromJson(reader) ?:
                            throw b_2.l("translations", "translations",
                                    reader)

                    // Clear the default bit of [translations], it was given explicitly
                    i = i and 0xfffffffd.toInt()
                }
            }
        }
        reader.e()
        // -3 means bit 1 was cleared, so every field was read and the plain constructor can be
        // used.
        return if (i == -3) {
            TokenTranslations(
                termWithLanguageAndTarget ?: throw b_2.f("termWithLanguageAndTarget",
                        "termWithLanguageAndTarget", reader), translations!!)
        } else {
            // Missing fields take their defaults through the synthetic constructor
            val localConstructor: Constructor<TokenTranslations> = this.constructorCache ?:
            TokenTranslations::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, b_2.c)
                    .also { this.constructorCache = it }
            // The trailing null is the unused marker argument the default constructor takes.
            localConstructor.newInstance(
                    termWithLanguageAndTarget ?: throw b_2.f("termWithLanguageAndTarget",
                            "termWithLanguageAndTarget", reader),
                    translations, i, null)
        }
    }

    /**
     * Fields are always written, translations included even when empty.
     */
    override fun toJson(writer: l_2, value: TokenTranslations?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.h("termWithLanguageAndTarget")
        stringAdapter.toJson(writer, value.termWithLanguageAndTarget)
        writer.h("translations")
        translationsAdapter.toJson(writer, value.translations)
        writer.f()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TokenTranslations)"
    }
}
