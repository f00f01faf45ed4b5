/*
 * Emits the playlist rows that stand in for content while it loads.
 */
package com.torritra.feature.playlist

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun CollectionPlaylistViewModel.emitLoadingPlaylistItems(
    collector: FlowCollector<List<PlaylistAdapter.Item>>,
    loadingStatus: DataResource.Status,
) {
    // Placeholder rows are only shown while nothing has been loaded yet
    val items =
        if (loadingStatus == DataResource.Status.LOADING && lessonsState.value.isEmpty()) {
            // Always five placeholder rows.
            List(5) { PlaylistAdapter.Item.Loading }
        } else {
            // Emitting an empty list clears the placeholders once loading ends or lessons exist.
            emptyList()
        }
    collector.emit(items)
}
