/*
 * Replaces the view model's whole search-query map with the given one.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibrarySearchQuery

suspend fun applySearchQueries(
    viewModel: SearchViewModel,
    it: Map<String, LibrarySearchQuery>
) {
    viewModel.searchQueries.value = it
}
