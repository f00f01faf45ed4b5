/*
 * Mirrors each card list the repository emits for the index into cardsState.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LessonCompleteVocabularyViewModel.fetchCards(idx: Int) {
    cardRepository.cardsFor(idx).collectLatest { result ->
        cardsState.value = result
    }
}
