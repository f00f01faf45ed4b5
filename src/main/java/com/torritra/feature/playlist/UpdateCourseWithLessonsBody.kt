package com.torritra.feature.playlist

suspend fun PlaylistViewModel.updateCourseWithLessonsBody(courseId: Int) {
    try {
        // Any failure is swallowed, so callers never see an error.
        playlistRepository.updateCourseWithLessons(courseId, authRepository.activeLanguage())
    } catch (e: Exception) {
    }
}
