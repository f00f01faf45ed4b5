/*
 * Collects lessonUpdates using the action that observeLessonsCollector builds around this view
 * model.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionPlaylistViewModel.observeLessons() {
    lessonUpdates.collectLatest(observeLessonsCollector(this))
}
