/*
 * Room row for table stats_calendar, keyed by language, year and month together. Every column
 * except language has a default, so the constructor needs only language.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import com.torritra.core.model.language.StatsCalendarDay
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "stats_calendar", primaryKeys = ["language", "year", "month"])
data class StatsCalendarEntity(
    val language: String,
    val dailyGoal: Int = 0,
    val month: Int = 0,
    val year: Int = 0,
    val stats: List<StatsCalendarDay>? = null,
)
