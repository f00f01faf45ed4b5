package com.torritra.feature.playlist

import com.torritra.core.common.util.TextNormalizer
import viewmodel.PlaylistAddViewModel

suspend fun PlaylistAddViewModel.updatePlaylistAction(
    oldPlaylistName: String,
    newPlaylistName: String,
) {
    val language = userSessionDelegate.language()

    if (playlistRepository.findPlaylist(language, oldPlaylistName) != null) {
        duplicateEvent.send()
        return
    }

    // The stored name is normalized for the language, but notifyUpdated receives the raw new name.
    val concatinatedTitle = TextNormalizer.normalize(language, newPlaylistName)
    playlistRepository.updatePlaylist(language, concatinatedTitle, oldPlaylistName)

    successEvent.send()
    // Runs after successEvent, so listeners see success before the rename notification.
    notifyUpdated(newPlaylistName, oldPlaylistName)
}
