/*
 * Applies one fetched page of library items to the view model, then starts counter and download
 * lookups for those same items.
 */
package com.torritra.feature.search

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemType

internal class LibraryItemsResultLambda(
    private val vm: SearchViewModel,
    private val page: Int,
) {
    suspend fun emit(items: List<LibraryItem>) {
        // Empty state is set only when the first page is empty and pagination has no more pages;
        // an empty later page leaves the status unchanged.
        if (items.isEmpty() && !vm.pagination.hasMore() && page == 1) {
            vm.itemsStatus.value = DataResource.Status.EMPTY
            vm.isEmptyState.value = true
        } else if (items.isNotEmpty()) {
            vm.itemsStatus.value = DataResource.Status.SUCCESS
        }
        // Items are assigned even when empty, so this page's list replaces the previous one.
        vm.itemsState.value = items

        // Lesson lookups get only Content ids and course counters only Collection ids; library
        // counters and downloads get every item.
        val itemsIds = items.map { Pair(it.id, it.type) }
        vm.getLibraryCounters(itemsIds)
        vm.fetchLessonsCounters(itemsIds.filter { it.second == LibraryItemType.Content.value }.map { it.first })
        vm.fetchCoursesCounters(itemsIds.filter { it.second == LibraryItemType.Collection.value }.map { it.first })
        vm.getLibraryDownloads(items.map { Pair(it.id, it.type) })
        vm.getLessonsAudiosDownloads(items.filter { it.type == LibraryItemType.Content.value }.map { it.id })
    }
}
