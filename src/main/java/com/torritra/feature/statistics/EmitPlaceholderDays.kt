package com.torritra.feature.statistics

import androidx.lifecycle.viewModelScope
import java.time.LocalDate

// Shows empty days for the month right away, then refreshes the month from the network.
internal fun StatsCalendarViewModel.emitPlaceholderDays(
    date: LocalDate,
) {
    val year = date.year
    val month = date.monthValue
    val days = year.yearMonthDays(month)
    // Days start with zero progress and goal until a loaded calendar replaces them.
    calendarDaysFlow.value = CalendarState.Placeholder(days.map { CalendarDayUi(it, 0, 0) })
    // The network refresh runs in its own coroutine, so the caller's collect is not blocked.
    viewModelScope.launchSafely(
        logger = logger,
        errorHandler = errorHandler,
        prefix = "networkStatsCalendar $year $month"
    ) { fetchStatsCalendar(year, month) }
}
