/*
 * Reads the language once, then copies each list of cards for the selected ids into _cards.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewActivityMatchingViewModel.fetchCardsFromRepository(scope: CoroutineScope) {
    val language = settings.language()

    // collectLatest suspends here until the flow ends, so the caller stays blocked.
    cardsProvider(language, selectedIds.toList()).collectLatest {
        _cards.value = it
    }
}
