/*
 * Mirrors the stored filters for the active language into searchQuery and calls update after each
 * emission.
 */
package com.torritra.feature.settings.vocabulary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun VocabularyFilterSelectionViewModel.observeSearchQuery() {
    filterStore.vocabularySearchQueries().collectLatest { filters ->
        searchQuery.value = filters[languageRepository.activeLanguageCode()]
        update()
    }
}
