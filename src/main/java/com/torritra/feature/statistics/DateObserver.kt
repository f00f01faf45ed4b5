package com.torritra.feature.statistics

import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.Job

internal fun dateObserver(
    viewModel: StatsCalendarViewModel,
    date: LocalDate,
): Job {
    val year = date.year
    val month = date.monthValue
    // Every date launches a separate coroutine, whose Job the caller cancels when the next date
    // comes, so only the shown month's load runs.
    return viewModel.viewModelScope.launchSafely(
        logger = viewModel.logger,
        errorHandler = viewModel.errorHandler,
        prefix = StringBuilder()
            .append("observeStatsCalendar ")
            .append(month)
            .append(" ")
            .append(year)
            .toString()
    ) { viewModel.loadStatsCalendar(date = date) }
}
