package com.torritra.feature.playlist

/**
 * Removal is keyed by lesson and section, the playlist that holds the lesson.
 */
suspend fun PlaylistsViewModel.removeLessonFromPlaylist(languageCode: String, lessonId: Int, sectionId: Int) {
    playlistRepository.removeFromPlaylist(lessonId, languageCode, sectionId.toString())
}
