/*
 * Converts each Preferences snapshot it receives into the stored activities-cards-per-session
 * count and passes that Int on to the downstream collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ActivitiesCardsPerSessionCollector(
    val downstream: FlowCollector<Int>,
    val store: ReviewStoreImpl
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key reads as 10.
        downstream.emit(value[store.activitiesCardsPerSessionKey] ?: 10)
    }
}
