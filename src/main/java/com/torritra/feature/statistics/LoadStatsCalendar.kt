/*
 * Follows the stored stats for one language and month. Placeholder days appear before the first
 * value, then each emitted calendar is applied.
 */
package com.torritra.feature.statistics

import java.time.LocalDate
import kotlinx.coroutines.flow.onStart

internal suspend fun StatsCalendarViewModel.loadStatsCalendar(
    date: LocalDate,
) {
    val language = languageRepository.activeLanguageCode()
    lessonStatusStore
        .observeStatsCalendar(language, date.year, date.monthValue)
        .onStart { emitPlaceholderDays(date) }
        .collect { calendar ->
            applyStatsCalendar(calendar)
        }
}
