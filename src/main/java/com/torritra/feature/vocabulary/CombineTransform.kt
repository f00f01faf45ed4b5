/*
 * Builds the adapter's row list from one combined snapshot and emits it. Rows come in a fixed
 * order: a search row, a filter row with content type, status pair and card count, one content row
 * per non-null card, and an empty-state row only when the load status is EMPTY.
 */
package com.torritra.feature.vocabulary

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.vocabulary.VocabularyCard
import com.torritra.feature.vocabulary.VocabularyAdapter.SelectedContent
import kotlinx.coroutines.flow.FlowCollector

/**
 * values is read by position: 0 cards, 1 content, 2 status filter, 3 load status, 4 the empty
 * row's title and description, 5 the count of cards found; reordering the combined flows breaks
 * these casts.
 */
internal suspend fun VocabularyViewModel.combineTransform(collector: FlowCollector<List<VocabularyAdapter.AdapterItem>>, values: Array<Any?>) {
    // The query comes from searchText at the time of the transform, not from the snapshot array.
    val transform: List<VocabularyAdapter.AdapterItem> = listOf(
        VocabularyAdapter.AdapterItem.Search(query = searchText.value)
    ) + listOf(
        VocabularyAdapter.AdapterItem.Filter(
            contentType = values[1] as SelectedContent,
            statuses = values[2] as Pair<CardStatus, CardStatus>,
            numberOfCards = values[5] as Int
        )
    ) + (values[0] as List<VocabularyCard?>).filterNotNull().map { VocabularyAdapter.AdapterItem.Content(card = it) } +
            if (values[3] as DataResource.Status == DataResource.Status.EMPTY) {
                // With values[4] as Pair(a, b), the row gets title a and description b.
                listOf(
                    VocabularyAdapter.AdapterItem.Empty(
                        title = (values[4] as Pair<Int, Int>).first,
                        description = (values[4] as Pair<Int, Int>).second
                    )
                )
            } else {
                // LOADING, SUCCESS and any other status add no trailing row.
                emptyList()
            }
    // The whole list is emitted once for each snapshot.
    collector.emit(transform)
}
