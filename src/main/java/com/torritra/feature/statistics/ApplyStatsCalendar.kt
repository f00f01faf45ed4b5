/*
 * Turns a stats calendar into one UI entry per day and publishes it as the loaded state.
 */
package com.torritra.feature.statistics

import com.torritra.core.model.language.StatsCalendar
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

internal fun StatsCalendarViewModel.applyStatsCalendar(
    calendar: StatsCalendar?,
) {
    // A null calendar leaves the current state, such as placeholder days, unchanged.
    if (calendar != null) {
        val formatter = DateTimeFormatter
            .ofPattern("yyyy-MM-dd")
            .withLocale(Locale.getDefault())
        calendarDaysFlow.value = CalendarState.Loaded(
            calendar.stats.map { day ->
                val date = LocalDate.parse(day.date, formatter)
                // A missing progress value counts as 0.
                val progress = day.dailyGoalProgress?.toInt() ?: 0
                CalendarDayUi(date, progress, calendar.dailyGoal)
            },
        )
    }
}
