/*
 * Fetches the playlist for the active language and applies it only when found.
 */
package com.torritra.feature.playlist

suspend fun PlaylistViewModel.selectPlaylistBody(playlistId: Int) {
    val activeLanguages = authRepository.activeLanguage()
    playlistRepository.getPlaylist(playlistId, activeLanguages)?.let { applyPlaylist(it) }
}
