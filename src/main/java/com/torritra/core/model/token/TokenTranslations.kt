/*
 * Pairs a string key with its translations, empty by default; items returns that same list.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenTranslations(
    val termWithLanguageAndTarget: String,
    val translations: List<TokenTranslationSimple> = emptyList()
) {
    val items: List<TokenTranslationSimple> get() = translations
}
