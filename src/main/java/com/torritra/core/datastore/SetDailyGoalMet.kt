/*
 * Encodes the daily goal map as JSON with the type that DailyGoalMetMapper decodes, and writes the
 * string under dailyGoalMetKey, replacing whatever map was stored there before.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.milestones.DailyGoalMet
import com.squareup.moshi.Types

internal fun MutablePreferences.setDailyGoalMet(
    utilStore: UtilStoreImpl,
    dailyGoalMet: Map<String, DailyGoalMet?>
) {
    val jsonString = utilStore.moshi.adapter<Map<String, DailyGoalMet?>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            DailyGoalMet::class.java
        )
    ).toJson(dailyGoalMet)
    this[utilStore.dailyGoalMetKey] = jsonString
}
