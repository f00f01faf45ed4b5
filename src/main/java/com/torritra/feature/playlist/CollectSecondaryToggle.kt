/*
 * Rebuilds playlist items whenever the secondary toggle flow emits any value.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectSecondaryToggle() {
    _secondaryToggle.collectLatest {
        _playlistItems.value = buildPlaylistItems()
    }
}
