package com.torritra.core.model.language

import ne.Json
import ne.JsonClass

@JsonClass(generateAdapter = true)
data class StatsCalendarDay(
    val date: String = "",
    @Json(name = "value")
    val dailyGoalProgress: Double? = null,
)
