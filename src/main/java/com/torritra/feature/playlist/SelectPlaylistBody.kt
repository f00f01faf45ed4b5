package com.torritra.feature.playlist

suspend fun PlaylistViewModel.selectPlaylistBody(playlistId: Int) {
    val activeLanguages = userSession.activeLanguage()
    // A null result leaves the current playlist unchanged.
    playlistRepository.getPlaylist(playlistId, activeLanguages)?.let { applyPlaylist(it) }
}
