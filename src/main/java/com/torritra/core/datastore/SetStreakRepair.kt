/*
 * Encodes the streak repair map of String to String as JSON and stores it under streakRepairKey,
 * the entry that StreakRepairMapper decodes; any earlier value is replaced as a whole.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun MutablePreferences.setStreakRepair(
    utilStore: UtilStoreImpl,
    streakRepair: Map<String, String>,
) {
    val json = utilStore.moshi.adapter<Map<String, String>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java,
        ),
    ).toJson(streakRepair)
    this[utilStore.streakRepairKey] = json
}
