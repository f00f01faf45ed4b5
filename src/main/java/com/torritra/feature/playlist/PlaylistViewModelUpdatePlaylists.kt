/*
 * Refreshes the playlist list for the active language, ignoring failures.
 */
package com.torritra.feature.playlist

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PlaylistViewModel.updatePlaylists() {
    try {
        val language = languageRepository.activeLanguageCode()
        playlistRepository.updatePlaylists(language)
    } catch (e: Exception) {
        // Rethrown so cancellation is not mistaken for an ignored failure.
        if (e is CancellationException) throw e
        // Failures are ignored
    }
}
