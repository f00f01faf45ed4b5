package com.torritra.feature.statistics

import androidx.lifecycle.viewModelScope
import java.time.LocalDate

internal fun dateObserver(
    viewModel: StatsCalendarViewModel,
    date: LocalDate,
) {
    val year = date.year
    val month = date.monthValue
    // Every date launches a separate coroutine, so loads for earlier months keep running alongside
    // the new one.
    viewModel.viewModelScope.launchSafely(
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
