package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.model.token.WordItem

/**
 * A flow for new words.
 * This class maps a flow of word items to the terms of the new words.
 */
internal class NewWordsFlow(private val source: Flow<Map<*, WordItem>>) : Flow<List<String>> {

    /**
     * Collects new words from a map of word items.
     * @param collector The flow collector for new words.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        // Each map emitted by the source becomes exactly one list of new terms, with no extra
        // filtering or deduplication.
        source.collect(NewWordsCollector(collector))
    }
}
