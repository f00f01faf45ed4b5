package com.torritra.feature.playlist

import com.torritra.core.model.library.LibraryItemCounter

/**
 * Loads counters for the given lessons in the active language; any exception is swallowed, leaving
 * existing counters unchanged.
 */
private suspend fun PlaylistViewModel.fetchLessonCounters(
    lessonIds: ArrayList<LibraryItemCounter>,
) {
    try {
        lessonDataSource.loadLessonCounters(
            userSession.activeLanguage(),
            lessonIds,
        )
    } catch (_: Exception) {
        // Counters are optional; a failed load is ignored.
    }
}
