/*
 * Recomputes playlistItems from buildPlaylistItems on every completedLessons emission, ignoring
 * the emitted value itself.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.observeCompletedLessons() {
    this.completedLessons.collectLatest {
        playlistItems.value = this.buildPlaylistItems()
    }
}
