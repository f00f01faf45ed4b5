package com.torritra.feature.reader

import com.torritra.core.model.library.LibraryItemType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Streams counters for the given lessons, all keyed as content items.
 */
internal suspend fun ReaderViewModel.getLessonCounters(lessonIds: ArrayList<Int>) {
    val results = counterRepository.observeCounters(
        contentIds = lessonIds.map { it to LibraryItemType.Content.value },
    )
    // The fetch is launched first: collectLatest suspends until the flow completes, and the
    // counters' flow never does.
    externalScope.launch {
        updateCounterForLesson(lessonIds)
    }
    results.collectLatest {
        // Empty emissions are ignored, so the last known counters stay shown.
        if (it.isNotEmpty()) {
            lessonCounters.value = it.toList()
        }
    }
}
