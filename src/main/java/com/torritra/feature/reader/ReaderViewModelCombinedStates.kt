/*
 * Starts media download and stats fetching for the cards whenever the lesson cards or words
 * change.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun ReaderViewModel.collectCombinedStates() {
    val filteredCards = CombinedStatesCardsFlow(lessonCards)
    val filteredWords = CombinedStatesWordsFlow(lessonWords)
    // Emits nothing until both cards and words are non-empty, and a newer pair cancels unfinished
    // work.
    combine(
        filteredCards,
        filteredWords,
    ) { cards, words ->
        cards to words
    }.collectLatest { states ->
        startMediaDownload(states.first)
        fetchContentStats(states.first)
    }
}
