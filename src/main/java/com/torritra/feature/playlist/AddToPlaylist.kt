package com.torritra.feature.playlist

/**
 * Adds a single lesson to the playlist under the signed-in account.
 */
suspend fun PlaylistsViewModel.addToPlaylist(lessonId: String, playlistId: Int, languageCode: String, sectionId: Int) {
    val username = account.username
    playlistRepository.addLesson(playlistId, sectionId, username, lessonId, languageCode)
}
