/*
 * Turns a period and an optional LanguageStats snapshot into the statistics screen state. A null
 * snapshot yields Loading, and any snapshot yields Success. Success sorts the values into one
 * coins item and three fixed-order lists: achievements, lessons and dictionary. Both states carry
 * the period through the abstract property on the sealed base class.
 */
package com.torritra.feature.statistics

import com.torritra.core.model.language.LanguageProgressMetric
import com.torritra.core.model.language.LanguageProgressPeriod
import com.torritra.core.model.language.LanguageStats

/**
 * Only the null check picks the variant; no stats field is inspected to choose between Loading and
 * Success.
 */
internal fun buildStatsAllUiState(
    period: LanguageProgressPeriod,
    stats: LanguageStats?
): StatsAllUiState = if (stats == null) {
    // Loading still carries the period, so a period switch can be reflected before any numbers
    // exist for it.
    StatsAllUiState.Loading(period = period)
} else {
    // Only coins and the nine achievements attach a LanguageProgressMetric, while the five lesson
    // items and three dictionary items pass null. Each label is paired with its field by position
    // in these lists, so adding a metric means updating both the label and the value together.
    StatsAllUiState.Success(
        period = period,
        coins = StatsItem(
            LanguageProgressMetric.CoinsEarned,
            R.string.coins,
            stats.earnedCoins
        ),
        achievements = listOf(
            StatsItem(
                LanguageProgressMetric.LingQsCreated,
                R.string.lingqs_created,
                stats.createdLingQs
            ),
            StatsItem(
                LanguageProgressMetric.KnownWords,
                R.string.known_words,
                stats.knownWords
            ),
            StatsItem(
                LanguageProgressMetric.LearnedLingQs,
                R.string.learned_chars,
                stats.learnedWords
            ),
            StatsItem(
                LanguageProgressMetric.ListeningHours,
                R.string.hours_listening,
                stats.listening
            ),
            StatsItem(
                LanguageProgressMetric.WordsOfReading,
                R.string.words_of_reading,
                stats.reading
            ),
            StatsItem(
                LanguageProgressMetric.SpeakingHours,
                R.string.hours_speaking,
                stats.speaking
            ),
            StatsItem(
                LanguageProgressMetric.WrittenWords,
                R.string.hours_words_written,
                stats.writing
            ),
            StatsItem(
                LanguageProgressMetric.StudyTime,
                R.string.total_study_time,
                stats.studyTime
            ),
            StatsItem(
                LanguageProgressMetric.ReadingSpeed,
                R.string.reading_speed,
                stats.wpm
            )
        ),
        lessons = listOf(
            StatsItem(null, R.string.lessons_completed, stats.lessonCompleted),
            StatsItem(null, R.string.lessons_taken, stats.lessonTaken),
            StatsItem(null, R.string.lessons_imported, stats.lessonImported),
            StatsItem(null, R.string.lessons_published, stats.lessonPublished),
            StatsItem(null, R.string.lessons_shared, stats.lessonShared)
        ),
        dictionary = listOf(
            StatsItem(null, R.string.translations_used, stats.translationsUsed),
            StatsItem(null, R.string.translations_created, stats.translationsCreated),
            StatsItem(null, R.string.translations_shared, stats.translationsShared)
        )
    )
}

sealed class StatsAllUiState {
    /**
     * Being abstract, every state exposes its period without the caller checking which subclass it
     * holds.
     */
    abstract val period: LanguageProgressPeriod

    data class Loading(override val period: LanguageProgressPeriod) : StatsAllUiState()

    /**
     * The lists keep the order built in buildStatsAllUiState, so any reordering there changes the
     * order the screen shows them in.
     */
    data class Success(
        override val period: LanguageProgressPeriod,
        val coins: StatsItem,
        val achievements: List<StatsItem>,
        val lessons: List<StatsItem>,
        val dictionary: List<StatsItem>,
    ) : StatsAllUiState()
}
