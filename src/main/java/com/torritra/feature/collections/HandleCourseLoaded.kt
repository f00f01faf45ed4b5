/*
 * Applies a loaded course item. It marks the status SUCCESS, stores the item and aligns the sort,
 * then starts observing and fetching counters, clears refreshing and refreshes continue-studying
 * state. A null item changes nothing.
 */
package com.torritra.feature.collections

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.Sort
import com.torritra.core.common.util.launchNamed
import kotlinx.coroutines.launch

internal fun CollectionViewModel.handleCourseLoaded(item: LibraryItem?) {
    item?.let {
        courseStatus.value = DataResource.Status.SUCCESS
        course.value = it
        // An unknown lessonsSortBy falls back to Sort.Position, and setSort runs only when the
        // result differs from the current sort.
        it.lessonsSortBy?.let { sortBy ->
            val sort =
                Sort.entries.find { it.value == sortBy }
                    ?: Sort.Position
            if (sort != this.sort.value) {
                setSort(sort)
            }
        }
        // getCourseCounter suspends while it collects, so it gets its own named coroutine on
        // ioDispatcher with exceptionHandler, and the fetch runs alongside it.
        viewModelScope.launchNamed(exceptionHandler, ioDispatcher, "getCourseCounter ${it.id}") { getCourseCounter(it) }
        viewModelScope.launch {
            fetchCourseCounters(it.id)
        }
        setRefreshing(false)
        refreshContinueStudying()
        viewModelScope.launch {
            isAddedToContinueStudying()
        }
    }
}
