/*
 * Holds one language's study summary; every property has a default, so LanguageStudyStats() yields
 * an empty language, zeros and an empty dailyScores list.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageStudyStats(
    val language: String = "",
    val dailyGoal: Int = 0,
    val streakDays: Int = 0,
    val coins: Int = 0,
    val knownWords: Int = 0,
    val dailyScores: List<StudyStatsScores> = emptyList(),
    val activityLevel: Int = 0,
)
