/*
 * Exposes the autoTTSKey flag as a cold Flow, so each collect call runs the upstream preferences
 * flow through a fresh AutoTTSCollector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoTTSFlow(
    private val upstream: Flow<Preferences>,
    private val store: PreferenceStoreImpl
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AutoTTSCollector(collector, store))
    }
}
