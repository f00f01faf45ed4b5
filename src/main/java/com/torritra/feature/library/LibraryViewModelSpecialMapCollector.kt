/*
 * Adapts a T collector to take Booleans, forwarding each value cast to T.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.FlowCollector

class SpecialMapCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        collector.emit(value as T)
    }
}
