/*
 * Carries six optional string lists, one per JSON key, each defaulting to an empty list for Moshi
 * decoding.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenReadings(
    val romaji: List<String>? = emptyList(),
    val hiragana: List<String>? = emptyList(),
    val pinyin: List<String>? = emptyList(),
    val hant: List<String>? = emptyList(),
    val hans: List<String>? = emptyList(),
    val jyutping: List<String>? = emptyList(),
)
