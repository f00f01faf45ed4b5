/*
 * Exposes a word-map state flow as a flow that skips empty maps.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import com.torritra.core.model.token.WordItem

class CombinedStatesWordsFlow(private val source: StateFlow<Map<String, WordItem>>) : Flow<Map<String, WordItem>> {
    override suspend fun collect(collector: FlowCollector<Map<String, WordItem>>) {
        // StateFlow collection never completes, so this suspends until cancelled.
        source.collect(CombinedStatesWordsCollector(collector))
    }
}
