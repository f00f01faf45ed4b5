package com.torritra.feature.search

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.runBlocking

suspend fun searchViewModelJob7(viewModel: SearchViewModel) {
    // The emitted map is ignored; levels come from the current query for the current language.
    viewModel.searchQueries.collectLatest {
        val levels =
            viewModel.searchQueries.value[viewModel.searchQueryKey(viewModel.userSession.currentLanguageCode)]?.levels()
                ?: runBlocking(EmptyCoroutineContext) {
                    viewModel.getLibraryLevels()
                }
        viewModel.libraryLevels.value = levels
    }
}
