/*
 * Passes only non-empty lists to the downstream collector and drops empty ones; a value that is
 * not a List fails the cast.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyPhrasesCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (!(value as List<*>).isEmpty()) {
            downstream.emit(value)
        }
    }
}
