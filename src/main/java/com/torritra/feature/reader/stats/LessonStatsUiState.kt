/*
 * Builds lesson stats state from the lesson index, optional stats, loaded cards and words, and
 * goals.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.lesson.LessonStats
import kotlin.Triple

internal fun lessonStatsUiState(
    lesson: LessonIndex,
    stats: LessonStats?,
    cards: List<Card>,
    words: List<Card>,
    goals: UserGoals?
): LessonStatsState {
    // Missing stats give -1 for all three counts.
    val (oft, usct, ndct) = stats?.let {
        // Counts never drop below the loaded list size: 3.0 unknown with 5 cards gives 5.
        val unknownCardCount = (it.unknownCardsCount.coerceAtLeast(cards.size.toDouble())).toInt().coerceAtLeast(0)
        val unknownWordCount = (it.unknownWordsCount.coerceAtLeast(words.size.toDouble())).toInt().coerceAtLeast(0)
        val newWordCount = (it.newWordsCount).toInt()
        Triple(unknownCardCount, unknownWordCount, newWordCount)
    } ?: Triple(-1, -1, -1)

    // The daily goal falls back to 1 when goals or its value is missing.
    return LessonStatsState(
        lessonCompleteLoading = false,
        collection = lesson.wordsRead,
        url = lesson.listeningTime,
        linkWordsTotal = oft,
        linkWordsUnknown = usct,
        linkWordsNew = ndct,
        dailyGoalNew = (goals?.dailyGoal?.value ?: 1)
    )
}
