package com.torritra.feature.playlist

suspend fun PlaylistsViewModel.deletePlaylist(languageCode: String, playlistId: String, sectionId: Int) {
    // Deletes a playlist by language and numeric id; non-numeric ids throw.
    playlistRepository.deletePlaylist(languageCode, playlistId.toInt())
}
