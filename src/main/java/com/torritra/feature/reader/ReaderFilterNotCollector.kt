/*
 * Wraps a downstream collector and forwards each emitted value, except values equal to -1, which
 * it drops without notice.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

class ReaderFilterNotCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value != -1) {
            collector.emit(value)
        }
    }
}
