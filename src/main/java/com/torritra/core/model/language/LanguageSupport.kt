package com.torritra.core.model.language

import com.torritra.core.model.LanguageLearn

/** What the reader and the review do differently for a language, by its code. */
object LanguageSupport {

    /** Chinese and Japanese texts can show another script or a reading over the words. */
    private val scriptOptionLanguages = setOf(
        LanguageLearn.Mandarin, LanguageLearn.ChineseTraditional, LanguageLearn.Cantonese, LanguageLearn.Japanese,
    ).map { it.code }

    /** Languages in another alphabet whose words can show a Latin transliteration. */
    private val latinTransliterationLanguages = setOf(
        LanguageLearn.Korean, LanguageLearn.Russian, LanguageLearn.Ukrainian, LanguageLearn.Bulgarian,
        LanguageLearn.Serbian, LanguageLearn.Greek, LanguageLearn.Armenian,
    ).map { it.code }

    private const val THAI = "th"

    /** Written without spaces between words. */
    private val noWordSpaceLanguages = scriptOptionLanguages + THAI

    fun fromCode(code: String): LanguageLearn? = LanguageLearn.entries.find { it.code == code }

    fun hasScriptOptions(code: String): Boolean = code in scriptOptionLanguages

    fun hasLatinTransliteration(code: String): Boolean = code in latinTransliterationLanguages

    fun usesWordSpaces(code: String): Boolean = code !in noWordSpaceLanguages

    fun isThai(code: String): Boolean = code == THAI

    /** The reader's least line spacing: scripts that show a reading over the words need more room. */
    fun minLineSpacing(code: String): Double = if (hasScriptOptions(code)) 1.4 else 1.0
}

/** Written from right to left (Arabic, Persian, Hebrew, Urdu, Yiddish). */
fun String.isRtl(): Boolean = this in setOf("ar", "fa", "he", "ur", "yi")
