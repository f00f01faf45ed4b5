/*
 * Room row in the lessons_words table, whose composite key lets each contentId and
 * termWithLanguage pair appear only once.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "lessons_words", primaryKeys = ["contentId", "termWithLanguage"])
data class LessonAndWordsFromJoin(
    val contentId: Int,
    val termWithLanguage: String
)
