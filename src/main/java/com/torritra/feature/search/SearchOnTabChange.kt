/*
 * Runs searchLibrary(true) whenever libraryTab emits, cancelling any unfinished run.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest

suspend fun searchOnTabChange(viewModel: SearchViewModel) {
    viewModel.libraryTab.collectLatest { viewModel.searchLibrary(true) }
}
