/*
 * Wraps filter items as adapter content rows and emits them. When the view model is showing tags,
 * it adds a search row holding the current tag query.
 */
package com.torritra.feature.imports

import com.torritra.feature.imports.data.UserImportDetailType
import com.torritra.feature.settings.vocabulary.VocabularyFilterSelectionAdapter.AdapterItem
import com.torritra.core.ui.FilterItem
import kotlinx.coroutines.flow.FlowCollector

internal class SelectionItems(
    private val viewModel: UserImportSelectionViewModel,
) {
    suspend fun collect(
        collector: FlowCollector<List<AdapterItem>>,
        items: List<FilterItem>,
    ) {
        collector.emit(
            buildList {
                addAll(items.map { AdapterItem.Content(it) })
                if (viewModel.detailType == UserImportDetailType.Tags) {
                    // Index 0 puts the search row above all content rows.
                    add(0, AdapterItem.Search(query = viewModel.tagQuery.value))
                }
            },
        )
    }
}
