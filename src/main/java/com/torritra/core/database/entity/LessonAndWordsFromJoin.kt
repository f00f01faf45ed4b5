package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

/**
 * Carries a lesson's content id paired with a term string, both required when read from JSON.
 */
@JsonClass(generateAdapter = true)
data class LessonAndWordsFromJoin(
    val contentId: Int,
    val termWithLanguage: String
)
