/*
 * Streams playlist item lists into playlistItemsCollector, which passes them to the adapter.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistFragment.collectPlaylistItems() {
    viewModel.playlistItems.collectLatest(playlistItemsCollector(this))
}
