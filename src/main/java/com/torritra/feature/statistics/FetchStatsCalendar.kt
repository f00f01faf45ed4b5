/*
 * Asks the lesson status store to refresh one month's stats for the active language. It passes the
 * year, the month, and the month's first and last days as yyyy-MM-dd strings.
 */
package com.torritra.feature.statistics

import com.torritra.core.common.util.DateUtils
import java.time.LocalDate

internal suspend fun StatsCalendarViewModel.fetchStatsCalendar(
    year: Int,
    month: Int,
) {
    val firstDate: LocalDate
    val lastDate: LocalDate
    val days = year.yearMonthDays(month)
    firstDate = days.first()
    lastDate = days.last()
    val start = DateUtils.format(firstDate, "yyyy-MM-dd")
    val end = DateUtils.format(lastDate, "yyyy-MM-dd")
    val language = languageRepository.activeLanguageCode()
    lessonStatusStore.refreshStatsCalendar(year, month, language, start, end)
}
