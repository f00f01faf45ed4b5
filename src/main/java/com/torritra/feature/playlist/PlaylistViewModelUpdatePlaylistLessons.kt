/*
 * Refreshes one page of a playlist's lessons for the active language, ignoring failures.
 */
package com.torritra.feature.playlist

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PlaylistViewModel.updatePlaylistLessons(
    playlistId: Int,
    page: String,
) {
    try {
        val language = languageRepository.activeLanguageCode()
        playlistRepository.updateLessons(playlistId, language, page)
    } catch (e: Exception) {
        // Rethrown so coroutine cancellation still propagates instead of being swallowed.
        if (e is CancellationException) throw e
        // Failures are ignored
    }
}
