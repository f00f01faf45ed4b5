/*
 * Turns a tag list into filter items and replaces the view model's items with them. Each item uses
 * the tag title as both title and value, and is selected when that title is in the given set.
 */
package com.torritra.feature.imports

import com.torritra.core.model.library.CollectionsFilterLessonTag
import com.torritra.core.ui.FilterItem

internal class FetchTagsCollector(
    private val viewModel: UserImportSelectionViewModel,
    private val selected: Set<String>,
) {
    suspend fun collect(tags: List<CollectionsFilterLessonTag>) {
        // Tags without a title are kept; only blank titles are dropped.
        viewModel.items.value =
            tags
                .filterNot { it.title?.isBlank() == true }
                .map { tag ->
                    FilterItem(
                        type = 1,
                        null,
                        title = tag.title ?: "",
                        value = tag.title ?: "",
                        selected = tag.title in selected,
                    )
                }
    }
}
