/*
 * Moshi-serializable set of optional alternative spellings and readings for a token, each
 * defaulting to null so JSON may carry any subset.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonTransliteration(
    val hiragana: String? = null,
    val romaji: String? = null,
    val pinyin: String? = null,
    val hant: String? = null,
    val hans: String? = null,
    val jyutping: String? = null,
    val furigana: LessonFurigana? = null,
    val latin: String? = null
)
