/*
 * Saves each default playlist it receives and ignores null ones.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.playlist.Playlist

internal suspend fun PlaylistViewModel.onDefaultPlaylist(playlist: Playlist?) {
    if (playlist != null) {
        saveDefaultPlaylist(playlist)
    }
}
