package com.torritra.feature.reader

import com.torritra.core.model.status.WordStatus
import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.model.token.WordItem

/**
 * A flow collector for new words.
 * This class is used to emit new words from a map of word items.
 */
internal class NewWordsCollector(private val collector: FlowCollector<List<String>>) : FlowCollector<Map<*, WordItem>> {

    /**
     * Emits a list of new words.
     * @param value The map of word items.
     */
    override suspend fun emit(value: Map<*, WordItem>) {
        // Only items whose status equals the New status value are kept, and their map keys are
        // ignored; an empty map emits an empty list.
        val newWords = value.values.filter { it.status == WordStatus.New.value }.map { it.term }
        collector.emit(newWords)
    }
}
