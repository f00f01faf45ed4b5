/*
 * Pairs search with lesson data to look up popular meanings, and meaning with translation data to
 * request a translation when both are empty; collectLatest drops unfinished work when newer values
 * arrive.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNot
import com.torritra.core.model.token.TokenMeaningState
import com.torritra.core.model.token.TokenTranslations

internal suspend fun TokenViewModel.collectPopupPairs() {
    // Search pairs with an empty first element are dropped, and nothing is emitted until both
    // flows have produced a value.
    combineTransform(
        searchTermFlow.filterNot { it.first.isEmpty() },
        lessonFlow
            .toReferenceFlow()
    ) { (_, term), popupReferenceData ->
        // An empty search term falls back to the default one
        emit(term.ifEmpty { strings.defaultTerm() } to popupReferenceData)
    }.collectLatest { (term, popupReferenceData) ->
        val word = popupReferenceData.word
        // The reference word serves as the term and the search term as the fragment.
        fetchPopularMeanings(
            term = word,
            fragment = term
        )
        updatePopularMeanings(
            languageCode = strings.languageCode(),
            term = word,
            fragment = term,
            retry = false
        )
    }
}

internal suspend fun TokenViewModel.collectMeaningTranslation(
    meaningFlow: Flow<TokenMeaningState>,
    translationFlow: Flow<TokenTranslations>
) {
    combineTransform(meaningFlow, translationFlow) { meaningData, translationData ->
        emit(meaningData to translationData)
    }.collectLatest { (popupMeaningData, translationData) ->
        if (popupMeaningData.meanings().isEmpty() && translationData.items.isEmpty()) {
            fetchTokenTranslation(
                token = popupMeaningData.term()
            )
        }
    }
}
