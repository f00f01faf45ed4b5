/*
 * Marks the cards state LOADING and clears the list before a fetch.
 */
package com.torritra.feature.review

import com.torritra.core.data.domain.DataResource

internal fun ReviewViewModel.resetCardsForAnswers() {
    cardsStatus.value = DataResource.Status.LOADING
    cards.value = emptyList()
}
