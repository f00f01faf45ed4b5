/*
 * Passes scope to the lesson data source as the page number, with sortDir always false, then
 * writes the empty flag and, only when empty, the EMPTY status into the view model.
 */
package com.torritra.feature.search

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches a page of library items from the network and marks the empty state.
 */
class FetchLibraryItemsNetworkAction(
    private val viewModel: SearchViewModel,
    val query: String,
    val filter: String,
    val sort: String,
    val language: String,
    val category: String,
    val scope: Int,
) {
    suspend operator fun CoroutineScope.invoke() {
        try {
            // Empty only when the first page returns nothing
            val hasNoMoreItems =
                viewModel.lessonDataSource.fetchLibraryItems(
                    query = query,
                    filter = filter,
                    sort = sort,
                    sortDir = false,
                    language = language,
                    category = category,
                    page = scope,
                ) == 0 &&
                    scope == 1

            // Any later page sets the flag to false; for example, page 3 returning 0 items still
            // clears it.
            viewModel.isEmptyState.value = hasNoMoreItems
            if (hasNoMoreItems) {
                viewModel.status.value = DataResource.Status.EMPTY
            }
        } catch (e: Exception) {
            // On failure nothing is written, so isEmptyState and status keep their earlier values.
            e.printStackTrace()
        }
    }
}
