/*
 * Subscribes to repository.observePlaylistSettings on each call and recomputes playlistItems
 * whenever settings emit.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.observeSettings() {
    this.repository.observePlaylistSettings().collectLatest {
        playlistItems.value = this.buildPlaylistItems()
    }
}
