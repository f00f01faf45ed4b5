package com.torritra.feature.statistics

import androidx.annotation.StringRes
import com.torritra.core.model.language.LanguageProgressChartEntry
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.model.language.LanguageProgressPeriod

/** The details page's route arguments: the period ("period"); the metric is "metric". */
internal data class Period(val period: LanguageProgressPeriod)

/** What the details page names a metric by: the title of its row on the stats page. */
internal data class MetricDescriptor(@StringRes val title: Int)

internal object MetricDescriptors {
    val listeningHours = MetricDescriptor(R.string.hours_listening)
    val wordsOfReading = MetricDescriptor(R.string.words_of_reading)
    val writtenWords = MetricDescriptor(R.string.hours_words_written)
    val speakingHours = MetricDescriptor(R.string.hours_speaking)
    val knownWords = MetricDescriptor(R.string.known_words)
    val lingQsCreated = MetricDescriptor(R.string.lingqs_created)
    val learnedLingQs = MetricDescriptor(R.string.learned_chars)
    val coinsEarned = MetricDescriptor(R.string.coins)
    val studyTime = MetricDescriptor(R.string.total_study_time)
    val readingSpeed = MetricDescriptor(R.string.reading_speed)
}

/** The details page of a metric: no progress yet, or its value against the goal with the chart. */
internal sealed interface ProgressUiState {
    val descriptor: MetricDescriptor

    data class Empty(override val descriptor: MetricDescriptor, val timePeriod: LanguageProgressPeriod) : ProgressUiState

    data class Loaded(
        override val descriptor: MetricDescriptor,
        val timePeriod: LanguageProgressPeriod,
        val languageCode: String,
        val value: Double,
        val goal: Double,
        val isDecimal: Boolean,
        val chartEntries: List<LanguageProgressChartEntry>,
        val activityScore: ActivityScore,
    ) : ProgressUiState
}

internal object IntervalMapper {
    /** The server's progress has a day and a week interval; a period's details show the last week's, as the page observes. */
    fun toInterval(period: LanguageProgressPeriod): LanguageProgressInterval = LanguageProgressInterval.LastWeek
}
