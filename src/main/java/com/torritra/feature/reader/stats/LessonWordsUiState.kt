/*
 * Picks the words state: Loading while stats count unknown words but none are loaded, else
 * Content, with the purchase announcement shown until lessonsCompleted exceeds 1.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.lesson.LessonStats

internal fun lessonWordsUiState(
    stats: LessonStats,
    words: List<Card>,
    viewModel: LessonCompleteViewModel,
) = when {
    stats.unknownWordsCount > 0 && words.isEmpty() -> WordsUiState.Loading
    else -> WordsUiState.Content(
        cards = words,
        showPurchaseAnnouncement = viewModel.appPreferences.sharedPreferences.getInt("lessonsCompleted", 0) <= 1
    )
}
