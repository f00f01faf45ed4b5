/*
 * Exposes a card-map state flow as a flow that skips empty maps.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import com.torritra.core.database.entity.CardEntity as CardEntry

class CombinedStatesCardsFlow(private val source: StateFlow<Map<String, CardEntry>>) : Flow<Map<String, CardEntry>> {
    override suspend fun collect(collector: FlowCollector<Map<String, CardEntry>>) {
        // Each collect wraps the caller's collector, so the filter applies per subscriber.
        source.collect(CombinedStatesCardsCollector(collector))
    }
}
