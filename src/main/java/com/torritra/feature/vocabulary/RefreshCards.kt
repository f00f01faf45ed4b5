/*
 * Refreshes the cards by calling the view model's reloadCards.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.CoroutineScope

internal suspend fun VocabularyViewModel.refreshCards(scope: CoroutineScope) {
    reloadCards()
}
