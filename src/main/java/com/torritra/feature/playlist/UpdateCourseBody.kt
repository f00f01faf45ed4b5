package com.torritra.feature.playlist

suspend fun PlaylistViewModel.updateCourseBody(courseId: Int) {
    try {
        // Any failure is swallowed, so callers never see an error.
        vocabularyRepository.updateCourse(courseId, authRepository.activeLanguage())
    } catch (e: Exception) {
    }
}
