/*
 * Refreshes playlists for the account's language, ignoring failures but rethrowing cancellation.
 */
package com.torritra.feature.playlist

import kotlin.coroutines.cancellation.CancellationException

suspend fun PlaylistsViewModel.updatePlaylists() {
    try {
        playlistRepository.updatePlaylists(account.language)
    } catch (e: Exception) {
        // Catching Exception would otherwise swallow coroutine cancellation.
        if (e is CancellationException) throw e
        // Refresh errors are ignored
    }
}
