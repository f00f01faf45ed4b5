/*
 * Collects the locales for the active language on the IO dispatcher into availableLocales and sets
 * emptyState from whether each emitted list has entries.
 */
package com.torritra.feature.dictionary

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

internal suspend fun DictionariesManageViewModel.fetchAvailableLocales() {
    this.dictionaryRepository.observeLocales(this.languageStore.activeLanguage())
        .onStart { this@fetchAvailableLocales.emptyState.value = true }
        .flowOn(this.ioDispatcher)
        .collectLatest {
            if (it.isNotEmpty()) {
                this.emptyState.value = false
                this.availableLocales.value = it
            } else {
                this.emptyState.value = true
            }
        }
}
