/*
 * Fetches counters for the given lessons in the active language and ignores ordinary failures.
 */
package com.torritra.feature.playlist

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PlaylistViewModel.fetchLessonCounters(
    lessonIds: List<Int>,
) {
    try {
        lessonDataSource.fetchLessonsCounters(
            authRepository.activeLanguage(),
            lessonIds,
        )
    } catch (e: Exception) {
        // Cancellation is rethrown so that the coroutine still stops.
        if (e is CancellationException) throw e
        // Counters are optional; a failed load is ignored.
    }
}
