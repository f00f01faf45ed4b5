/*
 * Wraps a Boolean collector and hands each emitted value to it unchanged.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        collector.emit(value)
    }
}
