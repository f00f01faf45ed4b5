/*
 * Serializes one RatingController to JSON and stores it under ratingControllerKey, the key that
 * RatingControllerMapper reads back.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.onboarding.RatingController

internal fun MutablePreferences.setRatingController(utilStore: UtilStoreImpl, controller: RatingController) {
    val jsonString = utilStore.moshi.adapter<RatingController>(RatingController::class.java)
        .toJson(controller)
    this[utilStore.ratingControllerKey] = jsonString
}
