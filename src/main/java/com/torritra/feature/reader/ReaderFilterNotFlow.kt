/*
 * An Int flow that collects its upstream again on each collect call, through
 * ReaderFilterNotCollector, so its collectors never receive -1.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReaderFilterNotFlow(
    private val upstream: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(ReaderFilterNotCollector(collector))
    }
}
