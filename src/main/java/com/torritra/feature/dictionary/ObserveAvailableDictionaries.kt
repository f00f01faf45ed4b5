/*
 * Recomputes combinedDictionaries from the whole view model whenever availableDictionaries emits,
 * without using the emitted value.
 */
package com.torritra.feature.dictionary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun DictionariesManageViewModel.observeAvailableDictionaries() {
    this.availableDictionaries.collectLatest {
        combinedDictionaries.value = DictionariesManageViewModel.combineDictionaries(this)
    }
}
