/*
 * Reduces each emitted map of word items to the number of items whose status equals New, so an
 * empty map emits zero.
 */
package com.torritra.feature.reader

import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.WordItem
import kotlinx.coroutines.flow.FlowCollector

internal class NewWordsCountCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit((value as Map<Int, WordItem>).map { it.value }.filter { it.status == WordStatus.New.value }.size)
    }
}
