package com.torritra.feature.search

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.library.Sort
import kotlinx.coroutines.launch

fun SearchViewModel.updateSearchSettings(sort: Sort) {
    viewModelScope.launch {
        // Search queries are kept per language
        val queries = state.value.toMutableMap()
        // A missing entry for the current language starts from a default query, so the first sort
        // choice still gets saved.
        val query = state.value[searchKey(userSession.getLanguageCode())] ?: LibrarySearchQuery()
        query.sort = sort
        queries[searchKey(userSession.getLanguageCode())] = query
        librarySearchRepository.saveSearchQueries(queries)
        // The sort state updates only after the queries are saved.
        sortState.value = sort
    }
}
