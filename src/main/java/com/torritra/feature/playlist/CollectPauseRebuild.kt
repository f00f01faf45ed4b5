package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

/**
 * Rebuilds the playlist items once rebuilding is no longer paused.
 */
internal suspend fun PlaylistViewModel.collectPauseRebuild() {
    _pauseRebuild.collectLatest {
        // A true value only pauses; rebuilding happens when it flips back to false.
        if (!it) {
            _playlistItems.value = buildPlaylistItems()
        }
    }
}
