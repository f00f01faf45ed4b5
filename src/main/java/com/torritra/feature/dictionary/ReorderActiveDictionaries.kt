/*
 * Saves the current order of activeDictionaries on the IO dispatcher, then starts an observer that
 * reloads the active list from the repository and updates emptyState.
 */
package com.torritra.feature.dictionary

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import util.launchObserver

internal fun DictionariesManageViewModel.reorderActiveDictionaries() {
    this.viewModelScope.launch(this.ioDispatcher) {
        // The language comes from languageCode(), the same call the observer below uses.
        val languageCode = this@reorderActiveDictionaries.languageStore.languageCode()
        // Ids are copied from the in-memory list in its current order, so the new order must
        // already be in activeDictionaries before this runs.
        val ids = this@reorderActiveDictionaries.activeDictionaries.value.mapTo(mutableListOf()) { it.id }
        this@reorderActiveDictionaries.dictionaryRepository.saveActiveOrder(languageCode, ids)
        // The observer is launched only after saveActiveOrder returns, under the operation name
        // observableActiveDictionaries, with errors passed to errorReporter.
        launchObserver(
            scope = this@reorderActiveDictionaries.viewModelScope,
            errorReporter = this@reorderActiveDictionaries.errorReporter,
            ioDispatcher = this@reorderActiveDictionaries.ioDispatcher,
            operationName = "observableActiveDictionaries",
        ) {
            val viewModel = this@reorderActiveDictionaries
            viewModel.dictionaryRepository.observeActive(viewModel.languageStore.languageCode())
                .onStart { viewModel.emptyState.value = true }
                .collectLatest { list ->
                    viewModel.activeDictionaries.value = list
                    if (list.isNotEmpty()) {
                        viewModel.emptyState.value = false
                    }

                    if (list.isEmpty()) {
                        viewModel.emptyState.value = true
                    }
                }
        }
    }
}
