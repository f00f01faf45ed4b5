package com.torritra.feature.playlist

/**
 * Loads counters for the given lessons in the active language; any exception is swallowed, leaving
 * existing counters unchanged.
 */
internal suspend fun PlaylistViewModel.fetchLessonCounters(
    lessonIds: List<Int>,
) {
    try {
        lessonDataSource.fetchLessonsCounters(
            authRepository.activeLanguage(),
            lessonIds,
        )
    } catch (_: Exception) {
        // Counters are optional; a failed load is ignored.
    }
}
