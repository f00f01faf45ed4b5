/*
 * Daily goal, metric name and an optional list of calendar days, each with a default.
 */
package com.torritra.core.network.result

import com.torritra.core.model.language.StatsCalendarDay
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultStatsCalendar(
    val dailyGoal: Int = 0,
    val metric: String = "",
    val stats: List<StatsCalendarDay>? = null,
)
