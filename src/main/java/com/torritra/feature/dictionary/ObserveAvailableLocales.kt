/*
 * Recomputes combinedDictionaries from the whole view model whenever availableLocales emits, with
 * no isLoading check.
 */
package com.torritra.feature.dictionary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun DictionariesManageViewModel.observeAvailableLocales() {
    this.availableLocales.collectLatest {
        combinedDictionaries.value = DictionariesManageViewModel.combineDictionaries(this)
    }
}
