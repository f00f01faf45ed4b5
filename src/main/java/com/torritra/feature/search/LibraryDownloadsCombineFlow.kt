/*
 * Wraps several download flows as one flow that, on each collection, combines them and sends each
 * merged list to the collector.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryItemDownload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

internal class LibraryDownloadsCombineFlow(
    private val flows: Array<out Flow<List<LibraryItemDownload>>>,
) : Flow<List<LibraryItemDownload>> {
    override suspend fun collect(collector: FlowCollector<List<LibraryItemDownload>>) {
        // combineTransform waits until every flow has emitted once, then flattens again on each
        // new emission.
        combineTransform(flows.toList()) { args -> LibraryDownloadsCombineTransform().transform(this, args) }
            .collect(collector)
    }
}
