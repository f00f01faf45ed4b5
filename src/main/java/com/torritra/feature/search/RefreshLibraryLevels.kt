/*
 * Recomputes libraryLevels whenever the search-query map emits.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest

suspend fun refreshLibraryLevels(viewModel: SearchViewModel) {
    viewModel.searchQueries.collectLatest {
        // Looks up the current language's entry in the current map; if it is absent or its
        // levels() is null, getLibraryLevels() supplies the levels.
        val levels =
            viewModel.searchQueries.value[viewModel.searchQueryKey(viewModel.userSession.currentLanguageCode)]?.levels()
                ?: viewModel.getLibraryLevels()
        viewModel.libraryLevels.value = levels
    }
}
