/*
 * Picks the cards state: Loading while stats count unknown cards but none are loaded, else
 * Content, with the purchase announcement shown until lessonsCompleted exceeds 1.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.lesson.LessonStats

internal fun lessonCardsUiState(
    stats: LessonStats,
    cards: List<Card>,
    viewModel: LessonCompleteViewModel,
) = when {
    stats.unknownCardsCount > 0 && cards.isEmpty() -> CardsUiState.Loading
    else -> CardsUiState.Content(
        cards = cards,
        showPurchaseAnnouncement = viewModel.appPreferences.sharedPreferences.getInt("lessonsCompleted", 0) <= 1,
    )
}
