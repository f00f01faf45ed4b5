/*
 * Rebuilds playlist items whenever the primary toggle flow emits any value.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectPrimaryToggle() {
    _primaryToggle.collectLatest {
        _playlistItems.value = buildPlaylistItems()
    }
}
