/*
 * Runs searchLibrary(false) whenever the reload counter emits a value.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest

suspend fun searchOnReload(viewModel: SearchViewModel) {
    viewModel.reloadCounter.collectLatest { viewModel.searchLibrary(false) }
}
