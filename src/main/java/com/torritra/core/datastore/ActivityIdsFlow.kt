/*
 * Turns each Preferences snapshot from upstream into a String-to-Int map by parsing the JSON
 * stored under store.activityIdsKey with the store's Moshi instance, emitting one map per
 * snapshot. A missing key is parsed as "{}", so collectors get an empty map rather than null.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActivityIdsFlow(
    private val upstream: Flow<Preferences>,
    private val store: ProfileStoreImpl,
) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        upstream.collect { preferences ->
            val mapType =
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                )
            val activityIds =
                store.moshi.adapter<Map<String, Int>>(mapType)
                    .fromJson(preferences[store.activityIdsKey] ?: "{}") ?: emptyMap()
            collector.emit(activityIds)
        }
    }
}
