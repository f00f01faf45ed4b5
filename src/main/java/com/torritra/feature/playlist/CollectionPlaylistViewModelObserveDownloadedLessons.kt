/*
 * Recomputes playlistItems on each downloadedLessons emission, suspending until that flow ends or
 * is cancelled.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.observeDownloadedLessons() {
    this.downloadedLessons.collectLatest {
        playlistItems.value = this.buildPlaylistItems()
    }
}
