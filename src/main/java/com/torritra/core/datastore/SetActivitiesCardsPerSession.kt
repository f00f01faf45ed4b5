/*
 * Holds a cards-per-session count and writes it into the given preferences when invoked.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetActivitiesCardsPerSession(
    private val store: ReviewStoreImpl,
    private val cardsPerSession: Int
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // The count is stored as given, with no range check, so zero or negative values pass
        // through.
        preferences[store.activitiesCardsPerSessionKey] = cardsPerSession
    }
}
