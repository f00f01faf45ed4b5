package com.torritra.core.common.util

import android.content.Context
import com.torritra.core.model.token.TokenMeaning
import java.util.Locale

/** Names and flags of languages and dictionary locales, by their codes (en, pt-br, zh-t, ...). */
object LanguageUtils {

    /** The name of the language of [code], in the app's language, starting with a capital. */
    fun languageName(context: Context, code: String): String {
        val appLocale = context.resources.configuration.locales[0]
        val name = Locale.forLanguageTag(code.replace('_', '-')).getDisplayName(appLocale)
        return name.ifEmpty { code }.replaceFirstChar { it.titlecase(appLocale) }
    }
    fun getLanguageTitle(context: Context, code: String): String = languageName(context, code)
    fun getDisplayName(context: Context, code: String): String = languageName(context, code)
    fun displayName(context: Context, code: String): String = languageName(context, code)

    /** The name of the flag drawable of [code], such as ic_flag_zh_t. */
    fun flagResourceName(code: String): String = "ic_flag_" + code.lowercase(Locale.ROOT).replace('-', '_')

    /** A word's title: the word, its reading in brackets when it has one, and its first meaning after a dash. */
    fun formatTitle(term: String, reading: String?, meanings: List<TokenMeaning>): String =
        listOfNotNull(term, reading?.takeIf { it.isNotBlank() }?.let { "[$it]" }).joinToString(" ") +
            (meanings.firstOrNull { !it.text.isNullOrBlank() }?.text?.let { " – $it" } ?: "")
}
