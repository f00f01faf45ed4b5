/*
 * Passes non-empty lists to the wrapped collector unchanged and silently drops empty ones.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

class ReaderViewModelFilterNotFlow4Collector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if ((value as List<*>).isNotEmpty()) {
            collector.emit(value)
        }
    }
}
