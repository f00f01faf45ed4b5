/*
 * Records a loaded playlist, then starts observing its lesson counters and asks the data source to
 * refresh them.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import dto.LessonDto
import kotlinx.coroutines.launch

internal fun CollectionPlaylistViewModel.onPlaylistLoaded(lessons: List<LessonDto>) {
    status.value = DataResource.Status.SUCCESS
    isEmptyState.value = lessons.isEmpty()
    lessonsState.value = lessons
    val ids =
        lessons.map { lesson ->
            lesson.id
        }
    // Observing and fetching run in separate coroutines, so neither waits for the other.
    viewModelScope.launch { observeLessonCounters(ids) }
    viewModelScope.launch(ioDispatcher) {
        try {
            lessonDataSource.fetchLessonsCounters(userSession.languageCode(), ids)
        } catch (ex: Exception) {
            // A failed fetch is ignored, and the status already set to SUCCESS stays.
            return@launch
        }
    }
}
