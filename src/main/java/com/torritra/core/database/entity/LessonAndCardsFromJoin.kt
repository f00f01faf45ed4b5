/*
 * Room join row pairing a contentId with a termWithLanguage; the composite primary key allows each
 * pair only once.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "lessons_cards", primaryKeys = ["contentId", "termWithLanguage"])
data class LessonAndCardsFromJoin(
    val contentId: Int,
    val termWithLanguage: String
)
