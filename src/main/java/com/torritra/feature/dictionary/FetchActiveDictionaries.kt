/*
 * Collects the active dictionaries for the current language into activeDictionaries and keeps
 * emptyState in step with whether the latest list has entries.
 */
package com.torritra.feature.dictionary

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

internal suspend fun DictionariesManageViewModel.fetchActiveDictionaries() {
    // The language is read once, when the call starts, so the flow keeps following that language.
    this.dictionaryRepository.observeActive(this.languageStore.activeLanguage())
        .onStart { this@fetchActiveDictionaries.emptyState.value = true }
        .collectLatest {
            this.activeDictionaries.value = it
            if (it.isNotEmpty()) {
                this.emptyState.value = false
            }

            if (it.isEmpty()) {
                this.emptyState.value = true
            }
        }
}
