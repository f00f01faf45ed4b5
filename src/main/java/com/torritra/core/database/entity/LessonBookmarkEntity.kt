/*
 * Room row in lesson_bookmarks, one per contentId, whose four other fields are nullable and
 * default to null.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "lesson_bookmarks")
data class LessonBookmarkEntity(
    @PrimaryKey val contentId: Int,
    val wordIndex: Int? = null,
    val client: String? = null,
    val timestamp: String? = null,
    val languageTimestamp: String? = null,
)
