/*
 * Collects close events with collectLatest and hands each one to NavigateBackCollector, which
 * closes the token screen.
 */
package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ObserveNavigateBackFlow internal constructor(val fragment: TokenFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(it: CoroutineScope) {
        fragment.viewModel.closeEvents.collectLatest(NavigateBackCollector(fragment))
    }
}
