package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

/**
 * Rebuilds the playlist items on every option change, unless rebuilding is paused.
 */
internal suspend fun PlaylistViewModel.collectListOptions() {
    repository.observeListOptions().collectLatest {
        // Changes skipped while paused are not lost: collectPauseRebuild rebuilds on resume.
        if (!_pauseRebuild.value) {
            _playlistItems.value = buildPlaylistItems()
        }
    }
}
