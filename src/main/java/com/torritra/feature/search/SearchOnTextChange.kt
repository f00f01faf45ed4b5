/*
 * Runs searchLibrary(true) whenever searchText emits, cancelling any unfinished run.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest

suspend fun searchOnTextChange(viewModel: SearchViewModel) {
    viewModel.searchText.collectLatest { viewModel.searchLibrary(true) }
}
