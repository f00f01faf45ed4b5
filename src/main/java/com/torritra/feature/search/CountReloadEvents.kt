/*
 * Bumps the reload counter once for each reload event collected.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest

suspend fun countReloadEvents(viewModel: SearchViewModel) {
    viewModel.reloadEvents.collectLatest { viewModel.reloadCounter.value++ }
}
