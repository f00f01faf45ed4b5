package com.torritra.feature.playlist

suspend fun PlaylistsViewModel.addToPlaylist(lessonId: String, playlistId: Int, languageCode: String, sectionId: Int) {
    // Adds a lesson to a playlist; a non-numeric lessonId makes toInt throw NumberFormatException.
    playlistRepository.addLesson(playlistId, lessonId.toInt(), languageCode)
}
