package com.torritra.core.model.token

import ne.i_2

/**
 * Translations default to an empty list when the JSON omits them.
 */
@i_2(generateAdapter = true)
data class TokenTranslations(
    val termWithLanguageAndTarget: String,
    val translations: List<TokenTranslationSimple> = emptyList()
)
