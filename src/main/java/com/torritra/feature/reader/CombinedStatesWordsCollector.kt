package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

// Forwards only non-empty maps to the wrapped collector.
class CombinedStatesWordsCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast assumes T is a Map; any other type throws ClassCastException here.
        if ((value as Map<*, *>).isNotEmpty()) {
            collector.emit(value)
        }
    }
}
