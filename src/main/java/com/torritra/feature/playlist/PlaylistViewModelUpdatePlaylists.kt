package com.torritra.feature.playlist

internal suspend fun PlaylistViewModel.updatePlaylists() {
    // Any exception is swallowed here, so a failed refresh leaves playlists unchanged.
    try {
        val language = userRepository.activeLanguageCode()
        playlistRepository.updatePlaylists(language)
    } catch (e: Exception) {
        // Failures are ignored
    }
}
