/*
 * Checks the card counts for the preferred language and signals noCardsEvent when both are zero;
 * otherwise it reads the first emission of the observed cards and hands their distinct terms to
 * termsToStudy, or calls showCards with an empty list.
 */
package com.torritra.feature.review

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

internal suspend fun ReviewViewModel.fetchCardsBody() {
    val (totalStudyCards, totalReviewCards, _) = cardRepository.fetchCardsPage(
        languageCode = preferences.languageCode(),
        sortBy = 1,
        pageSize = 200,
    )
    if (totalStudyCards == 0 && totalReviewCards == 0) {
        noCardsEvent.postValue(Unit)
    } else {
        // The launched coroutine is not awaited, so this function returns before the observed
        // cards are read.
        viewModelScope.launch {
            cardRepository.observeCards(
                languageCode = preferences.languageCode(),
                sortBy = 1,
                pageSize = 200,
            ).flowOn(dispatcher).firstOrNull()
                ?.let {
                    if (it.isEmpty()) {
                        showCards(emptyList())
                    } else {
                        val terms = it.map { it.term }
                        termsToStudy(terms.toSet())
                    }
                }
        }
    }
}
