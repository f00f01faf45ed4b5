package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * A token's transliterations as the server sends them, one per script.
 */
@JsonClass(generateAdapter = true)
data class ResultLessonTransliteration(
    val hiragana: String? = null,
    val romaji: String? = null,
    val pinyin: String? = null,
    val hant: String? = null,
    val hans: String? = null,
    val jyutping: String? = null,
    val furigana: ResultFurigana? = null,
    val latin: String? = null,
)
