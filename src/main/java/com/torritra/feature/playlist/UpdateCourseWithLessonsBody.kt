/*
 * Updates a course with its lessons via the playlist repository for the active language,
 * swallowing exceptions other than cancellation.
 */
package com.torritra.feature.playlist

import kotlin.coroutines.cancellation.CancellationException

suspend fun PlaylistViewModel.updateCourseWithLessonsBody(courseId: Int) {
    try {
        playlistRepository.updateCourseWithLessons(courseId, authRepository.activeLanguage())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
    }
}
