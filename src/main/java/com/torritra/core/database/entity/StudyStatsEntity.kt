/*
 * Room row in the study_stats table, keyed by code. Every other property defaults to null, 0 or
 * false, so code alone is enough to construct it. dailyScores holds a nullable list of
 * StudyStatsScores.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torritra.core.model.language.StudyStatsScores
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "study_stats")
data class StudyStatsEntity(
    @PrimaryKey val code: String,
    val language: String? = null,
    val activityApple: String? = null,
    val notificationsCount: Int = 0,
    val dailyGoal: Int = 0,
    val streakDays: Int = 0,
    val coins: Int = 0,
    val knownWords: Int = 0,
    val isAvatarUpgraded: Boolean = false,
    val dailyScores: List<StudyStatsScores>? = null,
    val activityLevel: Int = 0,
)
