/*
 * Calls the repository's fetchCards once and emits its result into the given collector as a single
 * value.
 */
package com.torritra.feature.review

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun ReviewViewModel.fetchCardsForAnswers(
    emitter: FlowCollector<DataResource<*>>,
    answers: String,
) {
    emitter.emit(reviewRepository.fetchCards(answers))
}
