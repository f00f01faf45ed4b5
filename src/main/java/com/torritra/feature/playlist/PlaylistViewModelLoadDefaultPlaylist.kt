/*
 * Saves each default playlist emitted for the active language, and a newer emission cancels a save
 * still in progress.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.loadDefaultPlaylist() {
    playlistRepository.observeDefaultPlaylist(authRepository.activeLanguage())
        .collectLatest { playlist -> onDefaultPlaylist(playlist) }
}
