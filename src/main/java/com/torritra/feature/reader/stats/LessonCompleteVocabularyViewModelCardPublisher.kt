/*
 * Merges cards with the popular-meaning map and publishes the result to visibleCards whenever
 * either state changes.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun LessonCompleteVocabularyViewModel.publishCardsWithMeanings() {
    combine(cardsState, popularMeaningsState) { cards, mp ->
        val updated = cards.map { card ->
            val meanings = mp[card.term]
            // A card gets the map's single meaning only if it has no meanings yet and the map
            // holds its term.
            if (card.meanings.isEmpty() && meanings != null) {
                card.copy(meanings = listOf(meanings))
            } else {
                card
            }
        }
        // Duplicate terms keep their first card: [a, a, b] becomes [a, b].
        updated.distinctBy { it.term }
    }.collectLatest { cards ->
        visibleCards.value = cards
    }
}
