package com.torritra.feature.statistics

import java.time.LocalDate

/**
 * Each emitted date starts its own load; collect suspends until the lesson state flow completes.
 */
internal suspend fun initialDateCollector(viewModel: StatsCalendarViewModel) {
    viewModel.lessonStateFlow.collect { date: LocalDate ->
        dateObserver(viewModel, date = date)
    }
}
