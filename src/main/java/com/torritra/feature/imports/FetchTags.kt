/*
 * Starts a background tag fetch for the query, then streams the observed tags into the view
 * model's items.
 */
package com.torritra.feature.imports

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class FetchTags(
    private val viewModel: UserImportSelectionViewModel,
    private val query: String,
) {
    suspend fun run() {
        viewModel.viewModelScope.launch { NetworkTags(viewModel, query).run() }
        // Taken once, so selection changes made during collection are not reflected.
        val selected = viewModel.importStore.languageState.value.tags.toSet()
        viewModel.lessonRepository.observeTags(query).collectLatest {
            FetchTagsCollector(viewModel, selected).collect(it)
        }
    }
}
