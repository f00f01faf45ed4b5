/*
 * Merges a page of lessons into the accumulated list. A non-empty page marks the status SUCCESS
 * and starts separate coroutines for counters and download state.
 */
package com.torritra.feature.collections

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.library.LibraryItem
import kotlinx.coroutines.launch

internal fun CollectionViewModel.handleLessonsLoaded(lessonsResult: List<LibraryItem>) {
    // Keeps the first item for each lesson id
    lessons.value = lessons.value.plus(lessonsResult).distinctBy { it.id }
    // An empty page keeps the previous status and launches nothing.
    if (lessonsResult.isNotEmpty()) {
        lessonsStatus.value = DataResource.Status.SUCCESS
        // Ids come from the merged list, not just this page: earlier [1,2] plus page [2,3] gives
        // [1,2,3].
        val ids = arrayListOf<Int>()
        lessons.value.forEach {
            ids.add(it.id)
        }
        viewModelScope.launch {
            getLessonCounters(ids)
        }
        // Only the fetch uses ioDispatcher, and the other coroutines run on the scope's default
        // dispatcher.
        viewModelScope.launch(ioDispatcher) {
            fetchLessonCounters(ids)
        }
        viewModelScope.launch {
            getLessonDownloads()
        }
        viewModelScope.launch {
            getLessonDataDownloads()
        }
        viewModelScope.launch {
            isDownloaded()
        }
        viewModelScope.launch {
            isDownloading()
        }
    }
}
