/*
 * Recomputes playlistItems on every lessons emission, so the playlist follows lesson changes.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.observeLessonsState() {
    this.lessons.collectLatest {
        playlistItems.value = this.buildPlaylistItems()
    }
}
