/*
 * Decodes the single RatingController object that setRatingController stores as JSON, and emits it
 * downstream; when fromJson returns null, a new RatingController() is sent instead.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.onboarding.RatingController
import kotlinx.coroutines.flow.FlowCollector

internal class RatingControllerMapper(
    private val downstream: FlowCollector<RatingController>,
    private val utilStore: UtilStoreImpl
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = utilStore.moshi.adapter<RatingController>(RatingController::class.java)
            .fromJson(value[utilStore.ratingControllerKey] ?: "{}")
        downstream.emit(json ?: RatingController())
    }
}
