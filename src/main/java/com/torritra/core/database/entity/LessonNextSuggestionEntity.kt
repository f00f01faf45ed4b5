/*
 * Moshi-serialisable value with three required fields and three nullable fields that default to
 * null; it has no Room table annotation.
 */
package com.torritra.core.database.entity

import com.torritra.core.model.lesson.LessonMediaSource
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonNextSuggestionEntity(
    val id: Int,
    val lessonId: Int,
    val title: String,
    val image: String? = null,
    val source: LessonMediaSource? = null,
    val status: String? = null,
)
