package com.torritra.core.common.util

import java.text.Normalizer
import java.util.Locale

/** How the app turns words and names into the keys that it keeps things under. */
object TextNormalizer {

    /**
     * The key of a word of a text: in composed Unicode form, without the spaces and punctuation
     * around it, in lower case for the text's [locale]. Marks inside and at the end of a word stay.
     */
    fun normalize(text: String, locale: Locale): String =
        Normalizer.normalize(text, Normalizer.Form.NFC)
            .trim { it.isWhitespace() || it.category.code.startsWith("P") }
            .lowercase(locale)

    /** A playlist's stored name: its [name] within its [language]. */
    fun normalize(language: String, name: String): String = joinKey(language, name)

    /** A key made of two parts, such as a shelf type and a language code. */
    fun joinKey(first: String, second: String): String = "${first}_$second"
}

/** This word's key in a text of [locale] (see [TextNormalizer.normalize]). */
fun String.normalizeTerm(locale: Locale): String = TextNormalizer.normalize(this, locale)
fun String.normalize(locale: Locale): String = normalizeTerm(locale)
fun String.normalized(locale: Locale): String = normalizeTerm(locale)
