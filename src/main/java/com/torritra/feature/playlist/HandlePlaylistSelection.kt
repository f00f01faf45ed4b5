/*
 * Switches to a newly selected playlist by clearing state and items and loading the playlist in a
 * coroutine; playlistChanged is set at once, before that load finishes.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.playlist.Playlist
import kotlinx.coroutines.launch

internal fun PlaylistViewModel.onPlaylistSelected(playlist: Playlist) {
    resetState()
    submitItems(emptyList())
    viewModelScope.launch {
        loadPlaylist(playlist)
    }
    playlistChanged.value = true
}
