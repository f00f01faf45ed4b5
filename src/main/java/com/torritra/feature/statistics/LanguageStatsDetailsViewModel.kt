/*
 * Drives the detail screen for one progress metric of the active language over a chosen period.
 * The starting metric and period come from the saved-state arguments and live in two state flows.
 * Three coroutines started in init react to them: one pairs metric and period to watch and refresh
 * chart entries, one refreshes progress totals, and one logs an analytics event per metric. Stored
 * progress, non-empty chart entries, metric and period are then combined into
 * languageStatsDetailsUiState, whose descriptor, value, goal and score come from buildUiState.
 */
package com.torritra.feature.statistics

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.torritra.core.analytics.AnalyticsTracker as LqTracker
import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.common.util.DispatcherProvider
import com.torritra.core.data.repository.LanguageRepository as LibraryManager
import com.torritra.core.datastore.ProfileStore as Preferences
import com.torritra.core.session.LessonStatusStore
import dagger.hilt.android.lifecycle.HiltViewModel
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageProgress
import com.torritra.core.model.language.LanguageProgressChartEntry
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.model.language.LanguageProgressPeriod
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update

@HiltViewModel
internal class LanguageStatsDetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val analytics: LqTracker,
    private val libraryManager: LibraryManager,
    private val lessonStatusStore: LessonStatusStore,
    private val preferences: Preferences,
    internal val dispatcherProvider: DispatcherProvider,
) : ViewModel() {

    /**
     * Both route arguments are required: if a key is absent, get returns null and the !! throws
     * while the view model is being built.
     */
    private val selectedMetric = MutableStateFlow(savedStateHandle.get<LanguageProgressMetric>("metric")!!)
    /**
     * periodRoute keeps the period from the route unchanged, while selectedPeriod only starts from
     * it.
     */
    private val periodRoute = Period(savedStateHandle.get<LanguageProgressPeriod>("period")!!)
    private val selectedPeriod = MutableStateFlow(periodRoute.period)

    /**
     * Each task gets its own coroutine because collecting a state flow never completes, so one
     * collect would otherwise block the ones after it.
     */
    init {
        launchOnMain {
            collectMetricAndPeriod()
        }

        launchOnMain {
            collectPeriodSelection()
        }

        launchOnMain {
            trackProgressSelections()
        }
    }

    private suspend fun collectMetricAndPeriod() {
        // A change to either flow yields a new pair. For example, switching the metric keeps the
        // current period and emits (newMetric, period), and each pair starts one watch job and one
        // refresh job.
        combine(
            selectedMetric,
            selectedPeriod,
        ) { metric, period ->
            metric to period
        }.collectLatest { (metric, period) ->
            launchOnDispatcher(contextDesc = "progress local") {
                // Reads the stored entries for this pair, while the job below asks the store to
                // refresh them, so the stored data can show without waiting on the refresh.
                observeLanguageChart(period, metric)
            }
            launchOnDispatcher(contextDesc = "chart") {
                updateLanguageChart(metric, period)
            }
        }
    }

    private suspend fun observeLanguageChart(
        period: LanguageProgressPeriod,
        metric: LanguageProgressMetric,
    ) {
        // The language code is read once when this watch starts, so the watch uses that code until
        // a later metric or period change starts a new one.
        lessonStatusStore.observeChartEntries(
            languageCode = preferences.activeLanguage(),
            period = period,
            metric = metric
        ).collectLatest { entries ->
            chartEntriesState.update {
                // The whole list is replaced. An empty list is stored here but filtered out before
                // it reaches the UI state.
                entries
            }
        }
    }
    /**
     * Starts empty, so the UI state has no chart value until the store delivers at least one
     * entry.
     */
    private val chartEntriesState = MutableStateFlow<List<LanguageProgressChartEntry>>(emptyList())
    /**
     * Because combine reuses the latest value of each input, a later empty list leaves the last
     * non-empty entries on screen instead of clearing them.
     */
    private val chartEntries = chartEntriesState.filterNot { it.isEmpty() }

    /**
     * Null languages are dropped, so progress is only requested once an active language exists.
     */
    private val progressFlow: Flow<LanguageProgress?> = observeStats(
        languageFlow = libraryManager.observeActiveLanguage().filterNotNull(),
        periodFlow = selectedPeriod,
    )

    /**
     * This is a cold flow, so each collector runs its own combine. Nothing is emitted until all
     * four inputs have produced a value, which means the state waits for the first non-empty chart
     * list.
     */
    val languageStatsDetailsUiState = combine(
        progressFlow,
        chartEntries,
        selectedMetric,
        selectedPeriod,
    ) { progress, list, metric, period ->
        buildUiState(progress, list, metric, period)
    }

    /**
     * Emits nothing until both the language and the period flow have a value. After that, the
     * progress of the latest language's code is forwarded downstream.
     */
    private fun observeStats(
        languageFlow: Flow<Language>,
        periodFlow: Flow<LanguageProgressPeriod>
    ) = combineTransform(
        languageFlow,
        periodFlow,
    ) { language, _ ->
        emitAll(
            lessonStatusStore.observeProgress(
                languageCode = language.code,
                interval = LanguageProgressInterval.LastWeek
            )
        )
    }

    /**
     * A state flow skips values equal to the current one, so reselecting the same metric logs
     * nothing. The initial metric is logged as soon as collection starts.
     */
    private suspend fun trackProgressSelections() {
        selectedMetric.collectLatest {
            trackMetric(it)
        }
    }

    private fun trackMetric(metric: LanguageProgressMetric) {
        // The when has no else branch, so adding a metric stops compiling until it is given an
        // analytics value here and in buildUiState.
        val value = when (metric) {
            LanguageProgressMetric.ListeningHours -> LqAnalyticsValues.StatDetail.Listening.value
            LanguageProgressMetric.WordsOfReading -> LqAnalyticsValues.StatDetail.Reading.value
            LanguageProgressMetric.WrittenWords -> LqAnalyticsValues.StatDetail.Writing.value
            LanguageProgressMetric.SpeakingHours -> LqAnalyticsValues.StatDetail.Speaking.value
            LanguageProgressMetric.KnownWords -> LqAnalyticsValues.StatDetail.KnownWords.value
            LanguageProgressMetric.LingQsCreated -> LqAnalyticsValues.StatDetail.Lingqs.value
            LanguageProgressMetric.LearnedLingQs -> LqAnalyticsValues.StatDetail.LingqsLearned.value
            LanguageProgressMetric.CoinsEarned -> LqAnalyticsValues.StatDetail.Coins.value
            LanguageProgressMetric.StudyTime -> LqAnalyticsValues.StatDetail.StudyTime.value
            LanguageProgressMetric.ReadingSpeed -> LqAnalyticsValues.StatDetail.ReadingSpeed.value
        }
        // The event name stays fixed, and only the detail parameter varies with the metric.
        analytics.logEvent(
            name = "stat detail viewed",
            params = Bundle().apply { putString("detail", value) }
        )
    }

    private fun buildUiState(
        progress: LanguageProgress?,
        list: List<LanguageProgressChartEntry>,
        metric: LanguageProgressMetric,
        period: LanguageProgressPeriod,
    ): ProgressUiState {
        // The descriptor is chosen before the null check so that the Empty state can still
        // describe the selected metric.
        val descriptor = when (metric) {
            LanguageProgressMetric.ListeningHours -> MetricDescriptors.listeningHours
            LanguageProgressMetric.WordsOfReading -> MetricDescriptors.wordsOfReading
            LanguageProgressMetric.WrittenWords -> MetricDescriptors.writtenWords
            LanguageProgressMetric.SpeakingHours -> MetricDescriptors.speakingHours
            LanguageProgressMetric.KnownWords -> MetricDescriptors.knownWords
            LanguageProgressMetric.LingQsCreated -> MetricDescriptors.lingQsCreated
            LanguageProgressMetric.LearnedLingQs -> MetricDescriptors.learnedLingQs
            LanguageProgressMetric.CoinsEarned -> MetricDescriptors.coinsEarned
            LanguageProgressMetric.StudyTime -> MetricDescriptors.studyTime
            LanguageProgressMetric.ReadingSpeed -> MetricDescriptors.readingSpeed
        }
        // With no stored progress, the Empty state carries only the descriptor and period, and any
        // chart entries are not passed on.
        if (progress == null) {
            return ProgressUiState.Empty(descriptor, period)
        }
        // Counts are converted to Double, so value and goal share a numeric form for the score and
        // the Loaded state.
        val value = when (metric) {
            LanguageProgressMetric.ListeningHours -> progress.listeningTime
            LanguageProgressMetric.WordsOfReading -> progress.readWords
            LanguageProgressMetric.WrittenWords -> progress.writtenWords.toDouble()
            LanguageProgressMetric.SpeakingHours -> progress.speakingTime
            LanguageProgressMetric.KnownWords -> progress.knownWords.toDouble()
            LanguageProgressMetric.LingQsCreated -> progress.cardsCreated.toDouble()
            LanguageProgressMetric.LearnedLingQs -> progress.cardsLearned.toDouble()
            LanguageProgressMetric.CoinsEarned -> progress.earnedCoins.toDouble()
            LanguageProgressMetric.StudyTime -> progress.studyTime.toDouble()
            LanguageProgressMetric.ReadingSpeed -> progress.wpm.toDouble()
        }
        // StudyTime and ReadingSpeed get a goal of 0.0, and that zero is passed to
        // ActivityScore.fromRatio unchanged.
        val goal = when (metric) {
            LanguageProgressMetric.ListeningHours -> progress.listeningTimeGoal
            LanguageProgressMetric.WordsOfReading -> progress.readWordsGoal.toDouble()
            LanguageProgressMetric.WrittenWords -> progress.writtenWordsGoal.toDouble()
            LanguageProgressMetric.SpeakingHours -> progress.speakingTimeGoal
            LanguageProgressMetric.KnownWords -> progress.knownWordsGoal.toDouble()
            LanguageProgressMetric.LingQsCreated -> progress.cardsCreatedGoal.toDouble()
            LanguageProgressMetric.LearnedLingQs -> progress.cardsLearnedGoal.toDouble()
            LanguageProgressMetric.CoinsEarned -> progress.earnedCoinsGoal.toDouble()
            LanguageProgressMetric.StudyTime -> 0.0
            LanguageProgressMetric.ReadingSpeed -> 0.0
        }
        // The first four metrics are flagged as decimal in the Loaded state, and the rest as whole
        // numbers.
        val isDecimal = when (metric) {
            LanguageProgressMetric.ListeningHours,
            LanguageProgressMetric.WordsOfReading,
            LanguageProgressMetric.WrittenWords,
            LanguageProgressMetric.SpeakingHours -> true

            LanguageProgressMetric.KnownWords,
            LanguageProgressMetric.LingQsCreated,
            LanguageProgressMetric.LearnedLingQs,
            LanguageProgressMetric.CoinsEarned,
            LanguageProgressMetric.StudyTime,
            LanguageProgressMetric.ReadingSpeed -> false
        }
        // The raw value and goal are passed in rather than a ratio computed here. For example, a
        // value of 30 against a goal of 60 becomes fromRatio(30.0, 60.0).
        val score = ActivityScore.fromRatio(value, goal)
        // The language code comes from the progress record, not from preferences.
        return ProgressUiState.Loaded(
            descriptor = descriptor,
            timePeriod = period,
            languageCode = progress.languageCode,
            value = value,
            goal = goal,
            isDecimal = isDecimal,
            chartEntries = list,
            activityScore = score,
        )
    }

    private suspend fun updateLanguageChart(metric: LanguageProgressMetric, period: LanguageProgressPeriod) {
        // A failed refresh is printed and swallowed, so the screen keeps whatever entries are
        // already stored.
        try {
            lessonStatusStore.updateChart(
                languageCode = preferences.activeLanguage(),
                metric = metric,
                period = period
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun updateLanguageProgressSelected(period: LanguageProgressPeriod) {
        try {
            // The screen's period is mapped to the store's interval before the progress refresh is
            // requested.
            val interval = IntervalMapper.toInterval(period)
            lessonStatusStore.updateProgress(
                languageCode = preferences.activeLanguage(),
                interval = interval
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Each period emission refreshes the progress for the period given by the route.
    private suspend fun collectPeriodSelection() {
        // selectedPeriod is a state flow, so collect first receives its current value, which
        // triggers one progress refresh at start-up.
        selectedPeriod
            .collect {
                val period = periodRoute.period
                // Each emission launches a separate job, so a refresh that is still running is not
                // cancelled by the next one.
                launchOnDispatcher(contextDesc = "progress") {
                    updateLanguageProgressSelected(period)
                }
            }
    }
}
