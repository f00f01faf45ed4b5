package com.torritra.feature.playlist

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a copy, so later changes to the source list don't reach collectors.
 */
private suspend fun FlowCollector<List<Playlist>>.collectPlaylists(playlists: List<Playlist>) {
    this.emit(playlists.toList())
}
