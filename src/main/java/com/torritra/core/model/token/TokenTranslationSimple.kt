/*
 * Holds one translated string, using its default when absent from decoded JSON.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenTranslationSimple(
    val translatedText: String = "",
)
