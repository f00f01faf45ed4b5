/*
 * Watches the card list and, for each card without meanings, launches a popular-meaning fetch in
 * viewModelScope, so a newer card list does not cancel the earlier fetches.
 */
package com.torritra.feature.reader.stats

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal suspend fun LessonCompleteVocabularyViewModel.collectCardsForNewWords() {
    cardsState.collectLatest { cards ->
        cards.filter { it.meanings.isEmpty() }.forEach { card ->
            viewModelScope.launch { fetchPopularMeanings(card.term) }
        }
    }
}
