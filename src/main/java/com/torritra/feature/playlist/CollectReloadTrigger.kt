/*
 * Rebuilds playlist items whenever the reload trigger flow emits any value.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PlaylistViewModel.collectReloadTrigger() {
    _reloadTrigger.collectLatest {
        _playlistItems.value = buildPlaylistItems()
    }
}
