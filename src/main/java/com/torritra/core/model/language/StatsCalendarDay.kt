/*
 * One calendar day: a date string and optional goal progress, carried in JSON under "value".
 */
package com.torritra.core.model.language

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatsCalendarDay(
    val date: String = "",
    @Json(name = "value")
    val dailyGoalProgress: Double? = null,
)
