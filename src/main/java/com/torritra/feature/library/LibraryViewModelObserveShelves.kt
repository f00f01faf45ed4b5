/*
 * Collects the shelf stream for a language and level filter, sending the stream's start, each
 * emitted shelf list and any upstream error to separate handlers.
 */
package com.torritra.feature.library

import com.torritra.core.model.LearningLevel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

internal suspend fun LibraryViewModel.observeShelvesFlow(
    currentLanguageCode: String,
    learningLevels: List<LearningLevel>,
) {
    // Selecting every level is the same as not filtering by level
    val levelFilter = learningLevels.map { it.serverName }.let { levels ->
        if (levels.size == LearningLevel.entries.size) null else levels
    }
    // onStart runs before the first emission. catch sits upstream of collect, so it sees failures
    // from getShelves and onStart but not from the collect handler.
    lessonDataSource
        .getShelves(currentLanguageCode, levelFilter)
        .onStart { observeShelvesStart() }
        .catch { e -> observeShelvesError(e) }
        .collect { shelves -> observeShelvesCollect(shelves) }
}

private suspend fun LibraryViewModel.observeShelvesStart() {
    observeShelvesStartBody()
}

private suspend fun observeShelvesError(e: Throwable) {
    observeShelvesErrorBody(e)
}

private suspend fun LibraryViewModel.observeShelvesCollect(shelves: List<BaseLibraryShelf>) {
    observeShelvesCollectBody(shelves)
}
