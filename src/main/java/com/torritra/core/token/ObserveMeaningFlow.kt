/*
 * Routes meaning events to NavigateMeaningCollector with collectLatest; the call suspends until
 * the flow completes or is cancelled.
 */
package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ObserveMeaningFlow internal constructor(val fragment: TokenFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(it: CoroutineScope) {
        fragment.viewModel.meaningEvents.collectLatest(NavigateMeaningCollector(fragment))
    }
}
