/*
 * Reacts to each non-empty answers value: for non-integrated reviews it reloads cards on the
 * dispatcher by resetting, fetching and applying the result, and for integrated reviews it logs a
 * session-start analytics event and builds multi-word activities.
 */
package com.torritra.feature.review

import android.os.Bundle
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.review.ReviewType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

internal suspend fun ReviewViewModel.collectAnswers() {
    // collectLatest cancels an unfinished reload or build as soon as a newer answers value
    // arrives.
    answersState
        .filterNot { it.isEmpty() }
        .collectLatest { answers ->
            if (args.reviewType != ReviewType.Integrated) {
                val language = profile.activeLanguage()
                withContext(dispatcher) {
                    // onStart sets LOADING with no cards before the fetch's single emission
                    // arrives.
                    flow<DataResource<*>> { fetchCardsForAnswers(this, language) }
                        .onStart { resetCardsForAnswers() }
                        .collectLatest { applyCardsResult(it) }
                }
            } else {
                val analyticsData = Bundle()
                analyticsData.putString("Review type", ReviewTracking.typeName(args.reviewType))
                analyticsData.putString("Review location", ReviewTracking.location(args.reviewType))
                analytics.logEvent("Review session started", analyticsData)

                buildMultiWordActivities()
            }
        }
}
