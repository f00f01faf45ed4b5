/*
 * Captures a cloze flag at construction, then writes it into the given preferences under the
 * store's cloze key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsClozeActive(
    private val store: ReviewStoreImpl,
    private val isClozeActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isClozeActiveKey] = isClozeActive
    }
}
