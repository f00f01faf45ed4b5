/*
 * Collects available dictionaries for the active language and current search query into
 * availableDictionaries, setting emptyState from whether each emitted list is empty.
 */
package com.torritra.feature.dictionary

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

internal suspend fun DictionariesManageViewModel.fetchAvailableDictionaries() {
    // Language and searchQuery are both read once, when the call starts, so a changed query needs
    // a fresh call to take effect.
    this.dictionaryRepository
        .observeAvailable(
            this.languageStore.activeLanguage(),
            this.searchQuery.value
        )
        .onStart { this@fetchAvailableDictionaries.emptyState.value = true }
        .flowOn(this.ioDispatcher)
        .collectLatest {
            this.availableDictionaries.value = it
            if (it.isNotEmpty()) {
                this.emptyState.value = false
            }

            if (it.isEmpty()) {
                this.emptyState.value = true
            }
        }
}
