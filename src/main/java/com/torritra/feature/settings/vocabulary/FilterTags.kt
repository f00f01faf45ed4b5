/*
 * Builds filter rows from tag strings, keeping non-blank tags that contain the query and marking
 * those already in selectedTags.
 */
package com.torritra.feature.settings.vocabulary

import com.torritra.core.ui.FilterItem

internal fun VocabularyFilterSelectionViewModel.filterTags(tags: List<String>, selectedTags: List<String>, query: String): List<FilterItem> {
    return mutableListOf<FilterItem>().apply {
        // Matching is a case-sensitive substring test, so an empty query keeps every non-blank
        // tag.
        val filteredList = tags
            .filter { tag -> tag.isNotBlank() && tag.contains(query) }
            .map { tag -> FilterItem(1, null, value = tag, title = tag, selected = tag in selectedTags) }

        addAll(filteredList)
        // The "all" entry is only offered while no search text is entered
        if (query.isBlank()) add(0, FilterItem(2, R.string.key_all, title = null, value = "key_all", selected = selectedTags.isEmpty()))
    }
}
