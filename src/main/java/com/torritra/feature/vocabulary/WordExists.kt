package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

suspend fun checkWordExists(viewModel: VocabularyAddViewModel, text: String) {
    val language = viewModel.settings.language()
    // Trimmed so surrounding whitespace never makes an existing word look new.
    val cleanText = text.trim()
    // collectLatest suspends until the flow completes, so each emission overwrites the state until
    // then.
    viewModel.repository.wordExists(language, cleanText).collectLatest {
        // A missing count means the word is not saved yet
        viewModel.wordExistsState.value = (it ?: 0) > 0
    }
}
