/*
 * Passes each lessonListChanges emission to updateLessons; a newer emission cancels an update
 * still suspended.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.observeLessonListChanges() {
    this.lessonListChanges.collectLatest { updated ->
        this.updateLessons(updated)
    }
}
