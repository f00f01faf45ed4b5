package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * The simplified version of a lesson, or the lesson it simplifies. Every field has a default.
 */
@JsonClass(generateAdapter = true)
data class LessonSimplifiedOf(
    val id: Int = 0,
    val status: String? = null,
    val processingStatus: String? = null,
)
