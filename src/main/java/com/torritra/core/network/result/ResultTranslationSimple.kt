/*
 * Holds one translated string, which defaults to empty when the key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultTranslationSimple(
    val translatedText: String = "",
)
