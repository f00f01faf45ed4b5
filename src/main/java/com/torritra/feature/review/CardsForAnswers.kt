/*
 * Fetches cards matching a query from the repository and posts the outcome to cardsEvent as a
 * loading, success or error resource. The fetch is wrapped in a one-value flow so that onStart can
 * post a loading state with an empty list before the fetch runs.
 */
package com.torritra.feature.review

import com.torritra.core.data.domain.DataResource as Resource
import com.torritra.core.data.domain.DataResource.Status
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart

internal suspend fun cardsForAnswersBody(
    model: ReviewViewModel,
    query: String
) {
    flow {
        emit(model.cardRepository.fetchCardsForAnswers(query))
    }
        .onStart {
            model.cardsEvent.postValue(Resource.loading(emptyList()))
        }.collectLatest { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    // A null data or results value yields an empty list, and any result whose
                    // toCardModel returns null is dropped.
                    model.cardsEvent.postValue(Resource.success(response.data?.results.orEmpty().mapNotNull { it.toCardModel() }))
                }

                Status.ERROR -> {
                    model.cardsEvent.postValue(Resource.error(response.message, emptyList()))
                }

                else -> {}
            }
        }
}
