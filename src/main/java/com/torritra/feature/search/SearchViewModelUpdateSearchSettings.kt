/*
 * Sets the sort on the current language's search query (or a new default query), saves every
 * language's queries, then updates the view model's sort state.
 */
package com.torritra.feature.search

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.Sort
import kotlinx.coroutines.launch

fun SearchViewModel.updateSearchSettings(sort: Sort) {
    viewModelScope.launch {
        // Search queries are kept per language
        val queries = searchQueries.value.toMutableMap()
        // Uses a default query when this language has none saved yet.
        val query = searchQueries.value[searchQueryKey(userSession.currentLanguageCode)] ?: LibrarySearchQuery()
        query.sort = sort
        queries[searchQueryKey(userSession.currentLanguageCode)] = query
        searchQueryStore.saveSearchQueries(queries)
        // Runs only after the save call.
        this@updateSearchSettings.sort.value = sort
    }
}
