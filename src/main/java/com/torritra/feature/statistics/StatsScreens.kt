/*
 * Compose screens of the statistics feature. LanguageStatisticsAllScreen collects StatsAllUiState
 * and draws period tabs and links. Once loaded, it lists the stats rows, and every tap goes
 * through onNavigate as a destination id plus an optional Bundle of route arguments. The method,
 * goals and calendar pages share StatsPage for their title and back button. The goals and calendar
 * pages read their view models' StateFlows and call back into them through updateDailyGoal and
 * moveMonth, and the flows' next values recompose them.
 */
package com.torritra.feature.statistics

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.model.language.LanguageProgressPeriod
import com.torritra.core.ui.theme.LocalAppColors
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

/** The metrics whose numbers the user adjusts by hand, in the progress update sheet. */
private val adjustableMetrics = setOf(
    LanguageProgressMetric.ListeningHours,
    LanguageProgressMetric.WordsOfReading,
    LanguageProgressMetric.WrittenWords,
    LanguageProgressMetric.SpeakingHours,
)

/** The statistics page: the period tabs, the stats rows and the links to the calendar, share and method pages. */
@Composable
fun LanguageStatisticsAllScreen(
    uiState: StateFlow<StatsAllUiState>,
    onPeriodSelected: (LanguageProgressPeriod) -> Unit = {},
    onNavigate: (Int, Bundle?) -> Unit = { _, _ -> },
) {
    val state by uiState.collectAsState()
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row {
            // The bold tab follows state.period, not the click: a tap only reports the period
            // through onPeriodSelected, and the tab changes once the state flow emits it.
            LanguageProgressPeriod.entries.forEach { period ->
                TextButton(onClick = { onPeriodSelected(period) }) {
                    Text(
                        stringResource(periodLabel(period)),
                        fontWeight = if (period == state.period) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
        Row {
            // These links pass no arguments (null Bundle); the target pages read their data from
            // their own view models.
            TextButton(onClick = { onNavigate(R.id.statsCalendarFragment, null) }) { Text(stringResource(R.string.streak_calendar)) }
            TextButton(onClick = { onNavigate(R.id.statsShareFragment, null) }) { Text(stringResource(R.string.share)) }
            TextButton(onClick = { onNavigate(R.id.torriTraMethodFragment, null) }) { Text(stringResource(R.string.method_title)) }
            TextButton(onClick = { onNavigate(R.id.languageStatsUpdateFragment, null) }) { Text(stringResource(R.string.daily_goal)) }
        }
        when (val current = state) {
            is StatsAllUiState.Loading -> Text(stringResource(R.string.stats_loading))
            is StatsAllUiState.Success -> {
                // The update sheet's title joins this string and the row's label, so title T and
                // label L give "T: L".
                val title = stringResource(R.string.stats_adjust)
                (listOf(current.coins) + current.achievements + current.lessons + current.dictionary).forEach { item ->
                    val label = stringResource(item.label)
                    // A null metric is never in the set, and clickable is disabled for it below,
                    // so a row without a metric opens nothing.
                    val adjustable = item.metric in adjustableMetrics
                    // An adjustable stat opens its adjustment, another metric its details over the period.
                    StatsRow(label, item, Modifier.clickable(enabled = item.metric != null) {
                        // Adjustable rows open the update sheet for Today, whatever tab is
                        // selected; other rows pass the selected period under "period" and the
                        // metric under "metric", the details page's route arguments.
                        if (adjustable) onNavigate(
                            R.id.languageProgressUpdateFragment,
                            bundleOf("title" to "$title: $label", "stat" to item.metric, "interval" to LanguageProgressInterval.Today),
                        ) else onNavigate(R.id.languageStatsDetailsFragment, bundleOf("metric" to item.metric, "period" to current.period))
                    })
                }
            }
        }
    }
}

/**
 * The when is exhaustive over the four periods, so a new enum entry will not compile until it gets
 * a label here.
 */
private fun periodLabel(period: LanguageProgressPeriod) = when (period) {
    LanguageProgressPeriod.Week -> R.string.period_week
    LanguageProgressPeriod.Month -> R.string.period_month
    LanguageProgressPeriod.Year -> R.string.period_year
    LanguageProgressPeriod.All -> R.string.period_all
}

@Composable
private fun StatsRow(label: String, item: StatsItem, modifier: Modifier) {
    Row(modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        // Both numbers are rounded to whole units, so an overall of 12.6 with a change of 3.2
        // shows "13 (+3)".
        Text("%.0f (+%.0f)".format(item.value.overall, item.value.change), fontWeight = FontWeight.Bold)
    }
}

/** A page's title with its back button; the nav bar is set for the page when it shows. */
@Composable
private fun StatsPage(
    title: String,
    updateMoreSettingsVisibility: () -> Unit,
    onBackClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(Modifier.background(LocalAppColors.current.background).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // onBackClick runs before updateMoreSettingsVisibility, so the nav bar is updated
            // after the page is left.
            TextButton(onClick = {
                onBackClick()
                updateMoreSettingsVisibility()
            }) { Text(stringResource(R.string.back)) }
            Text(title, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/** The method page: how the app's way of learning works. */
@Composable
fun TorriTraMethodRoute(
    updateMoreSettingsVisibility: () -> Unit,
    onBackClick: () -> Unit,
) {
    StatsPage(stringResource(R.string.method_title), updateMoreSettingsVisibility, onBackClick) {
        Text(stringResource(R.string.method_text))
    }
}

/** The goals page: the daily goals to pick from, the saved one marked. */
@Composable
fun LanguageStatsUpdateRoute(
    updateMoreSettingsVisibility: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: LanguageStatsUpdateViewModel,
) {
    // Null until the saved preference names a DailyGoal entry, and then no goal is shown bold.
    val saved by viewModel.dailyGoal.collectAsState()
    StatsPage(stringResource(R.string.daily_goal), updateMoreSettingsVisibility, onBackClick) {
        DailyGoal.entries.forEach { goal ->
            TextButton(onClick = { viewModel.updateDailyGoal(goal) }) {
                Text(
                    stringResource(R.string.daily_goal_coins, goal.title, goal.coins),
                    fontWeight = if (goal == saved) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/** The streak calendar: the month's days, marked by how far each reached the daily goal. */
@Composable
fun StatsCalendarRoute(
    updateMoreSettingsVisibility: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: StatsCalendarViewModel,
) {
    val state by viewModel.calendarDaysFlow.collectAsState()
    // Holds a date inside the shown month; moveMonth replaces it with the first day of another
    // month, which is all the header reads.
    val month by viewModel.lessonStateFlow.collectAsState()
    // Read on each recomposition and used to sort every day into future, today or past.
    val today = LocalDate.now()
    StatsPage(stringResource(R.string.streak_calendar), updateMoreSettingsVisibility, onBackClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // moveMonth(-1) steps back one month, and moveMonth(1) below steps forward one.
            TextButton(onClick = { viewModel.moveMonth(-1) }) { Text("<") }
            Text("${month.month.getDisplayName(TextStyle.FULL, Locale.getDefault())} ${month.year}")
            TextButton(onClick = { viewModel.moveMonth(1) }) { Text(">") }
        }
        // chunked(7) cuts the days into rows of seven in list order, so a list of 31 days gives
        // four full rows and a last row of three.
        state.days.chunked(7).forEach { week ->
            Row {
                week.forEach { day ->
                    val color = when (day.type(today)) {
                        // Streak is any day with progress of at least 1, StreakProgress is today
                        // below the goal, Lost is a past day below it, and Future days stay
                        // transparent.
                        StreakCalendarType.Streak -> Color(0xFFFF9800)
                        StreakCalendarType.StreakProgress -> Color(0xFFFFE0B2)
                        StreakCalendarType.Lost -> Color(0xFFE0E0E0)
                        StreakCalendarType.Future -> Color.Transparent
                    }
                    // The outer 2dp padding spaces the circles apart, the 36dp size sets each
                    // circle, and the inner 8dp keeps the day number off the circle's edge.
                    Text(
                        day.date.dayOfMonth.toString(),
                        Modifier.padding(2.dp).size(36.dp).background(color, CircleShape).padding(8.dp),
                    )
                }
            }
        }
    }
}
