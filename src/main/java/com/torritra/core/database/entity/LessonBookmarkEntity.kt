package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

/**
 * Only contentId is required; the other fields default to null when absent.
 */
@JsonClass(generateAdapter = true)
data class LessonBookmarkEntity(
    val contentId: Int,
    val wordIndex: Int? = null,
    val client: String? = null,
    val timestamp: String? = null,
    val languageTimestamp: String? = null,
)
