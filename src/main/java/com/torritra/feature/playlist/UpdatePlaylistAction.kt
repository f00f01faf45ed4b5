/*
 * Renames a playlist in the active language, or sends duplicateEvent and stops if the new name
 * already exists.
 */
package com.torritra.feature.playlist

import com.torritra.core.common.util.TextNormalizer

suspend fun PlaylistAddViewModel.updatePlaylistAction(
    oldPlaylistName: String,
    newPlaylistName: String,
) {
    val language = userSessionDelegate.activeLanguage()

    if (playlistRepository.findPlaylist(language, newPlaylistName) != null) {
        duplicateEvent.send(Unit)
        return
    }

    // The repository gets the normalized title, while notifyUpdated later receives the raw new
    // name.
    val concatinatedTitle = TextNormalizer.normalize(language, newPlaylistName)
    playlistRepository.updatePlaylist(language, concatinatedTitle, oldPlaylistName)

    successEvent.send(Unit)
    notifyUpdated(newPlaylistName, oldPlaylistName)
}
