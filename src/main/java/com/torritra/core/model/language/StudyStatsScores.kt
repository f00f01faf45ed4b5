/*
 * Holds one day's study score, weekday name and activity level; every field is optional except
 * score, which defaults to 0.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudyStatsScores(
    val date: String? = null,
    val dayOfWeek: String? = null,
    val score: Int = 0,
    val activityLevel: ActivityLevel? = null
)
