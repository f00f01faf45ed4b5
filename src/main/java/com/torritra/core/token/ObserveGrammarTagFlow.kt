/*
 * Feeds grammar tag events into GrammarTagCollector with collectLatest, suspending until the flow
 * completes or the coroutine is cancelled.
 */
package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ObserveGrammarTagFlow internal constructor(val fragment: TokenFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(it: CoroutineScope) {
        fragment.viewModel.grammarTagEvents.collectLatest(GrammarTagCollector(fragment))
    }
}
