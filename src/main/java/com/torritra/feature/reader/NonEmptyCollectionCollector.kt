/*
 * Forwards only non-empty collections downstream and drops empty ones; a value that is not a
 * Collection fails the cast.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyCollectionCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if ((value as Collection<*>).isNotEmpty()) {
            downstream.emit(value)
        }
    }
}
