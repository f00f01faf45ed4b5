/*
 * Copies every download list the repository emits for a lesson into lessonDownloads, until the
 * flow ends or the caller is cancelled.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.observeLessonDownloads(lessonId: String) {
    repository.observeDownloads(lessonId).collectLatest { items ->
        lessonDownloads.value = items.toMutableList()
    }
}
