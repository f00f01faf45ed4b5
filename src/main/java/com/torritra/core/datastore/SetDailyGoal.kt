/*
 * Stores the goal as a string under dailyGoalKey, with no validation.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setDailyGoal(store: PreferenceStoreImpl, preferences: MutablePreferences, goal: String) {
    preferences[store.dailyGoalKey] = goal
}
