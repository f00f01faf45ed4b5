package com.torritra.feature.playlist

/**
 * Any fetch failure is swallowed, so callers never see refresh errors.
 */
suspend fun PlaylistsViewModel.updatePlaylists() {
    try {
        playlistRepository.updatePlaylists(account.language)
    } catch (e: Exception) {
        // Refresh errors are ignored
    }
}
