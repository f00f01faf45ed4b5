/*
 * Turns the upstream preferences flow into a cold Flow of the secondaryMeaningsKey flag, giving
 * each collect call its own upstream collection and a new SecondaryMeaningsCollector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SecondaryMeaningsFlow(
    private val upstream: Flow<Preferences>,
    private val store: PreferenceStoreImpl
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SecondaryMeaningsCollector(collector, store))
    }
}
