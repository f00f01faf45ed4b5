/*
 * Moshi record pairing the termWithLanguageAndTarget string with token translations that default
 * to empty.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.token.TokenTranslationSimple
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranslationsEntity(
    val termWithLanguageAndTarget: String,
    val translations: List<TokenTranslationSimple> = emptyList(),
)
