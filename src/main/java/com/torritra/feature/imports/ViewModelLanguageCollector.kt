/*
 * Collects the language state into a no-op collector, suspending for as long as the flow runs.
 */
package com.torritra.feature.imports

import kotlinx.coroutines.flow.collectLatest

internal class ViewModelLanguageCollector(
    private val viewModel: UserImportSelectionViewModel,
) {
    suspend fun run() {
        viewModel.importStore.languageState.collectLatest { ViewModelLanguageCollectorNoop().collect(it) }
    }
}
