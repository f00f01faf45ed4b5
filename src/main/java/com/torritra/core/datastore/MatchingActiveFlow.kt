/*
 * Each collection of this flow collects the upstream Preferences flow through a new
 * MatchingActiveCollector, so every snapshot becomes one Boolean for the caller.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MatchingActiveFlow(
    val upstream: Flow<Preferences>,
    val store: ReviewStoreImpl
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MatchingActiveCollector(collector, store))
    }
}
