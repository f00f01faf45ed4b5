package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * The reading of a chunk of a token's text.
 */
@JsonClass(generateAdapter = true)
data class LessonFurigana(
    val chunk: String? = null,
    val furigana: String? = null,
)
