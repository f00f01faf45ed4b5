/*
 * Runs a lesson search in the repository for one page and folds each result into the shared search
 * state. Loading is flagged when collection starts, and every emission clears the flag. The first
 * page replaces the list and later pages append to it. collectLatest drops work on an older
 * emission when a newer one arrives, and the call suspends until the repository flow completes.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

suspend fun SearchViewModel.getLibraryItems(
    query: String,
    collectionFilter: String?,
    statusFilter: String?,
    page: Int,
) {
    // Pages hold 20 items, so the page number becomes an item offset
    libraryRepository
        .searchLessons(query, page * 20, collectionFilter, statusFilter)
        .onStart {
            _searchState.update { it.copy(isSearchLoading = true) }
        }.collectLatest { lessons ->
            lessons
                .let { newLessons ->
                    if (page == 0) {
                        // Page 0 replaces the list, with an empty result stored as null rather
                        // than as an empty list; fullRefresh tells observers the list was swapped.
                        _searchState.update {
                            it.copy(
                                isSearchLoading = false,
                                lessons = if (newLessons.isEmpty()) null else newLessons,
                                fullRefresh = true,
                            )
                        }
                    } else {
                        // Later pages append to the current list, or become the list if none
                        // exists yet.
                        _searchState.update {
                            it.copy(
                                isSearchLoading = false,
                                lessons = it.lessons?.plus(newLessons) ?: newLessons,
                                fullRefresh = false,
                            )
                        }
                    }
                }
        }
}
