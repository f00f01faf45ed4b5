/*
 * Copies each emission of the current lesson's playlists into playlistsFlow until the flow ends or
 * the caller is cancelled.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

suspend fun PlaylistsViewModel.getLessonPlaylists() {
    playlistRepository.observeLessonPlaylists(account.username, lessonId.value).collectLatest { lessonPlaylists ->
        this.playlistsFlow.value = lessonPlaylists
    }
}
