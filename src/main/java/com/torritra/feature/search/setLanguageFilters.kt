/*
 * Copies the saved level filters for the current language into that language's stored search
 * query. It then saves the queries and, if asked, forces the search to refresh.
 */
package com.torritra.feature.search

import com.torritra.core.model.LearningLevel
import kotlinx.coroutines.flow.first

suspend fun SearchViewModel.setLanguageFilters(refresh: Boolean) {
    val savedFilters = searchQueryStore.searchQueries().first()
    val currentFilters = savedFilters[searchQueryKey(userSession.currentLanguageCode)]
    if (currentFilters != null) {
        val newFilters = levelFilterStore.feedLevels().first()
        // With no saved level filters, levels from Beginner1 to Advanced2 are marked true and any
        // outside that range false.
        currentFilters.levels = newFilters[userSession.currentLanguageCode] ?: run {
            val minLevel = LearningLevel.Beginner1.ordinal
            val maxLevel = LearningLevel.Advanced2.ordinal
            LearningLevel.values()
                .associateWith { it.ordinal in minLevel..maxLevel }
        }
    }
    // The queries are saved even when the language has no query, so the map is written back
    // unchanged.
    searchQueryStore.saveSearchQueries(savedFilters)
    if (refresh) {
        refreshSearch(forceRefresh = true)
    }
}
