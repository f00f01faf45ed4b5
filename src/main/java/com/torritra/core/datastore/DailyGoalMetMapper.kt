/*
 * Decodes the JSON string kept under dailyGoalMetKey into a map of String keys to DailyGoalMet,
 * the reverse of setDailyGoalMet, and forwards it downstream on each Preferences emission.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.milestones.DailyGoalMet
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class DailyGoalMetMapper(
    private val downstream: FlowCollector<Map<String, DailyGoalMet?>>,
    private val utilStore: UtilStoreImpl
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = utilStore.moshi.adapter<Map<String, DailyGoalMet?>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                DailyGoalMet::class.java
            )
        ).fromJson(value[utilStore.dailyGoalMetKey] ?: "{}")
        // An absent key, read as "{}", and a null decode result both end up as an empty map.
        downstream.emit(json ?: emptyMap())
    }
}
