package com.torritra.feature.reader

import com.torritra.core.model.token.WordItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the word map of source to a count of words.
 */
internal class NewWordsCountFlow(private val source: Flow<Map<String, WordItem>>) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(NewWordsCountCollector(collector))
    }
}
