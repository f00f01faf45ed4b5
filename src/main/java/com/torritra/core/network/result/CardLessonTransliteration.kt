/*
 * Moshi model holding one nullable list of strings for each transliteration key, plus a list of
 * ResultFurigana. With no @Json names, the JSON keys match the property names, and an absent key
 * yields an empty list.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class CardLessonTransliteration(
    val romaji: List<String>? = emptyList(),
    val hiragana: List<String>? = emptyList(),
    val pinyin: List<String>? = emptyList(),
    val hant: List<String>? = emptyList(),
    val hans: List<String>? = emptyList(),
    val jyutping: List<String>? = emptyList(),
    val furigana: List<ResultFurigana>? = emptyList(),
    val latin: List<String>? = emptyList()
)
