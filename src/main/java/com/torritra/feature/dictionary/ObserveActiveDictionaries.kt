/*
 * Rebuilds combinedDictionaries from the whole view model whenever activeDictionaries emits,
 * skipping the rebuild while isLoading is true.
 */
package com.torritra.feature.dictionary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun DictionariesManageViewModel.observeActiveDictionaries() {
    this.activeDictionaries.collectLatest {
        if (!isLoading.value) {
            combinedDictionaries.value = DictionariesManageViewModel.combineDictionaries(this)
        }
    }
}
