/*
 * Room row in lesson_sentences, keyed by lessonId plus index, so each index appears once per
 * lesson. tokens defaults to an empty list, and timestamp, though nullable, also defaults to an
 * empty list.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import com.torritra.core.model.lesson.LessonTextToken
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "lesson_sentences", primaryKeys = ["lessonId", "index"])
data class LessonSentenceEntity(
    val lessonId: Int,
    val tokens: List<LessonTextToken> = emptyList(),
    val text: String?,
    val normalizedText: String?,
    val index: Int,
    val timestamp: List<@JvmSuppressWildcards Float>? = emptyList(),
    val startParagraph: Boolean = false,
    val url: String? = null,
    val opentag: String? = null
)
