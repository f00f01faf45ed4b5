package com.torritra.feature.playlist

/**
 * Removal is keyed by lesson and section, with no playlist id passed.
 */
suspend fun PlaylistsViewModel.removeLessonFromPlaylist(languageCode: String, lessonId: Int, sectionId: Int) {
    val username = account.username
    playlistRepository.removeLesson(lessonId, sectionId, username, languageCode)
}
