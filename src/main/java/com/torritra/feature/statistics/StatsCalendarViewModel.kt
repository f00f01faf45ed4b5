package com.torritra.feature.statistics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.session.LessonStatusStore
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.YearMonth
import java.util.logging.Logger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The streak calendar: the days of the shown month with their daily goal progress. */
@HiltViewModel
class StatsCalendarViewModel @Inject constructor(
    internal val languageRepository: LanguageRepository,
    internal val lessonStatusStore: LessonStatusStore,
) : ViewModel() {
    internal val logger: Logger = Logger.getLogger("StatsCalendar")
    internal val errorHandler = CoroutineExceptionHandler { _, e -> logger.warning("Stats calendar failed: $e") }

    /** A date in the month shown; each new month is loaded as it is set. */
    internal val lessonStateFlow = MutableStateFlow(LocalDate.now())
    val calendarDaysFlow = MutableStateFlow<CalendarState>(CalendarState.Placeholder(emptyList()))

    init {
        viewModelScope.launch { initialDateCollector(this@StatsCalendarViewModel) }
    }

    /** Shows the month [months] before (negative) or after the one shown. */
    fun moveMonth(months: Long) {
        lessonStateFlow.value = lessonStateFlow.value.withDayOfMonth(1).plusMonths(months)
    }
}

sealed class CalendarState {
    abstract val days: List<CalendarDayUi>

    data class Placeholder(override val days: List<CalendarDayUi>) : CalendarState()
    data class Loaded(override val days: List<CalendarDayUi>) : CalendarState()
}

/** A day of the calendar: [progress] is the whole number of daily goals ([goal] coins) that it reached. */
data class CalendarDayUi(val date: LocalDate, val progress: Int, val goal: Int) {
    fun type(today: LocalDate): StreakCalendarType = when {
        date.isAfter(today) -> StreakCalendarType.Future
        progress >= 1 -> StreakCalendarType.Streak
        date == today -> StreakCalendarType.StreakProgress
        else -> StreakCalendarType.Lost
    }
}

/** The dates of this year's [month]. */
internal fun Int.yearMonthDays(month: Int): List<LocalDate> {
    val yearMonth = YearMonth.of(this, month)
    return (1..yearMonth.lengthOfMonth()).map { yearMonth.atDay(it) }
}
