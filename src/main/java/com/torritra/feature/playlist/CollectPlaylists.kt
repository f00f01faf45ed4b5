package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectPlaylists() {
    // A newer selection cancels a selection handler still running.
    playlistEvents.playlistSelected().collectLatest { playlist ->
        onPlaylistSelected(playlist)
    }
}
