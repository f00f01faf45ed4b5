/*
 * JSON model pairing a daily goal with per-day progress entries, both empty by default.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatsCalendar(
    val dailyGoal: Int = 0,
    val stats: List<StatsCalendarDay> = emptyList(),
)
