package com.torritra.feature.statistics

import java.time.LocalDate
import kotlinx.coroutines.Job

/**
 * Each emitted date cancels the previous date's load and starts its own; collect suspends until
 * the lesson state flow completes.
 */
internal suspend fun initialDateCollector(viewModel: StatsCalendarViewModel) {
    var load: Job? = null
    viewModel.lessonStateFlow.collect { date: LocalDate ->
        load?.cancel()
        load = dateObserver(viewModel, date = date)
    }
}
