/*
 * Searches the selected language's vocabulary using the current page, search text and content
 * type, and reads the stored shuffle seed for that language. It sets status to LOADING when
 * collection starts. It hands each result list to handleVocabularyItems. All inputs are read once
 * per call, so later changes to them need a new call.
 */
package com.torritra.feature.vocabulary

import com.torritra.feature.vocabulary.VocabularyAdapter.SelectedContent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

internal suspend fun VocabularyViewModel.observeVocabulary() {
    repository.searchVocabulary(
        languageService.getSelectedLanguage(),
        pageCount = pageNumber.value,
        filters = searchText.value,
        isDue = selectedContent.value == SelectedContent.SrsDue,
        isPhrase = selectedContent.value == SelectedContent.Phrases,
        shuffleSeed = vocabularyPreferences.vocabularySearchQueries().first()[languageService.getSelectedLanguage()]?.shuffleSeed
    )
        .onStart { emitLoading(this) }
        .flowOn(flowDispatcher)
        .collectLatest { handleVocabularyItems(it) }
}
