/*
 * Collects the source Boolean flow through a BooleanMapCollector, which passes each value to the
 * caller unchanged.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BooleanMapFlow(
    private val source: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(BooleanMapCollector(collector))
    }
}
