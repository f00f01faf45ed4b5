/*
 * Forwards the first value of each settings flow into settingsUpdates.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.take

suspend fun readSavedSearchQueries(viewModel: SearchViewModel) {
    // A newer inner flow cancels collection of the older one.
    viewModel.settingsStore.observeSettings().collectLatest { flow ->
        flow
            .take(1)   // only the first value
            .collect { value ->
                viewModel.settingsUpdates.tryEmit(value)
            }
    }
}
