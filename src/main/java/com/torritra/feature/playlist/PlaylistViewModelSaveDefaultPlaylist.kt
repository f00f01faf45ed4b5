/*
 * Runs the default-playlist save on the I/O dispatcher and suspends until it returns.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.playlist.Playlist
import kotlinx.coroutines.withContext

internal suspend fun PlaylistViewModel.saveDefaultPlaylist(playlist: Playlist) {
    withContext(ioDispatcher) {
        persistDefaultPlaylist(playlist)
    }
}
