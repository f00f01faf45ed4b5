/*
 * Emits the stored daily goal string once for each preferences snapshot that the upstream flow
 * delivers.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DailyGoalFlow(private val upstream: Flow<Preferences>, private val store: PreferenceStoreImpl) : Flow<String> {
    /**
     * A missing key yields an empty string.
     */
    override suspend fun collect(collector: FlowCollector<String>) = upstream.collect { value ->
        collector.emit(value[store.dailyGoalKey] ?: "")
    }
}
