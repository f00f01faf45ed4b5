/*
 * Passes each tag query value to a new handler, which starts a tag request for it.
 */
package com.torritra.feature.imports

import kotlinx.coroutines.flow.collectLatest

internal class ViewModelTagQueryCollector(
    private val viewModel: UserImportSelectionViewModel,
) {
    suspend fun run() {
        viewModel.tagQuery.collectLatest { ViewModelTagQueryHandler(viewModel).handle(it) }
    }
}
