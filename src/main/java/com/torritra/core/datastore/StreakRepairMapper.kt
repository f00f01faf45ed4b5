/*
 * Decodes the JSON under streakRepairKey, which setStreakRepair writes, into a String to String
 * map, and emits it downstream for each Preferences snapshot.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class StreakRepairMapper(
    private val downstream: FlowCollector<Map<String, String>>,
    private val utilStore: UtilStoreImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = utilStore.moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java,
            ),
        ).fromJson(value[utilStore.streakRepairKey] ?: "{}")
        // An absent key is parsed as "{}" and a null decode result falls back to emptyMap, so
        // downstream never receives null.
        downstream.emit(json ?: emptyMap())
    }
}
