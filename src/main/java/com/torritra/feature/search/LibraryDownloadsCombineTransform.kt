/*
 * Flattens the latest download list of each combined flow into one list, keeping the flows' order,
 * and emits it.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryItemDownload
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryDownloadsCombineTransform {
    suspend fun transform(collector: FlowCollector<List<LibraryItemDownload>>, args: Array<out List<LibraryItemDownload>>) {
        collector.emit(args.toList().flatten())
    }
}
