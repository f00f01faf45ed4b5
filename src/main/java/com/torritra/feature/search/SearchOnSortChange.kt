/*
 * Runs searchLibrary(true) whenever sort emits, cancelling any unfinished run.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest

suspend fun searchOnSortChange(viewModel: SearchViewModel) {
    viewModel.sort.collectLatest { viewModel.searchLibrary(true) }
}
