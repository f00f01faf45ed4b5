/*
 * Passes each search query to SearchViewModelMapper; collectLatest cancels unfinished work when a
 * newer query arrives.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest

public suspend fun SearchViewModel.collectSearchMap() {
    searchQueryStore.searchQueries().collectLatest(SearchViewModelMapper(this))
}
