/*
 * Sends each created-lingqs count for the selected language to onCreatedLingqsCount. collectLatest
 * cancels the previous handling when a new count arrives.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn

internal suspend fun VocabularyViewModel.observeHasCreatedLingqs() {
    repository.countCreatedLingqs(languageService.getSelectedLanguage())
        .flowOn(flowDispatcher)
        .collectLatest { onCreatedLingqsCount(it) }
}
