/*
 * Creates a playlist for the active language. If the name already exists, it sends duplicateEvent
 * and stops; otherwise it stores the playlist, logs a "Playlist created" analytics event and sends
 * successEvent.
 */
package com.torritra.feature.playlist

import android.os.Bundle

suspend fun PlaylistAddViewModel.addPlaylistAction(playlistName: String) {
    val language = userSessionDelegate.activeLanguage()
    if (playlistRepository.findPlaylist(language, playlistName) != null) {
        duplicateEvent.send(Unit)
        return
    }

    // Sentinel values become null: a courseId of -1 or a blank courseTitle stores the playlist
    // without a course link.
    val courseId = tokenData.courseId.takeIf { it != -1 }
    val courseTitle = tokenData.courseTitle.takeIf { it.isNotBlank() }

    playlistRepository.createPlaylist(userSessionDelegate.activeLanguage(), playlistName.trim(), courseId, courseTitle)
    val bundle = Bundle().apply {
        putString("Language", userSessionDelegate.activeLanguage())
        putString("playlist name", playlistName)
    }
    analytics.logEvent("Playlist created", bundle)

    successEvent.send(Unit)
}
