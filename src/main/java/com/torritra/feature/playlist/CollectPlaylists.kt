/*
 * Forwards each playlist-selection event to onPlaylistSelected, which clears the current state and
 * loads the chosen playlist.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.playlist.Playlist
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectPlaylists() {
    playlistEvents.playlistSelected().collectLatest { playlist ->
        onPlaylistSelected(playlist)
    }
}

/**
 * Emits a new list made by toList, so later changes to the passed list do not reach collectors.
 */
private suspend fun FlowCollector<List<Playlist>>.collectPlaylists(playlists: List<Playlist>) {
    this.emit(playlists.toList())
}
