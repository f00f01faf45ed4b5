/*
 * Loads downloads only for Content items, in batches of up to 100 ids, combines the batch flows
 * and writes each merged list into the view model's downloads state.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryItemType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import java.util.ArrayList

internal class LibraryDownloadsLambda(
    private val vm: SearchViewModel,
    private val items: ArrayList<Pair<Int, String>>,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Example: 250 content ids give chunks of 100, 100 and 50, so three fetchDownloads flows
        // are combined.
        items
            .filter { it.second == LibraryItemType.Content.value }
            .chunked(100)
            .map { chunk ->
                vm
                    .lessonRepository
                    .fetchDownloads(
                        chunk.map { it.first },
                    )
            }
            .takeIf { it.isNotEmpty() }
            ?.let { flows ->
                // The downloads of all chunks are combined into one state.
                LibraryDownloadsCombineFlow(
                    flows.toTypedArray(),
                ).collectLatest(LibraryDownloadsStateLambda(vm)::emit)
            }
    }
}
