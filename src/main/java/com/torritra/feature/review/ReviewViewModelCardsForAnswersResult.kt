/*
 * Stores a fetch result: null data keeps the current cards, but the status is always replaced.
 */
package com.torritra.feature.review

import com.torritra.core.data.domain.DataResource

internal fun ReviewViewModel.applyCardsResult(result: DataResource<*>) {
    @Suppress("UNCHECKED_CAST")
    (result.data as List<Nothing>?)?.let { groupedCards ->
        cards.value = groupedCards
    }
    cardsStatus.value = result.status
}
