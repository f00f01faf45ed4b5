/*
 * Captures the flash-card back-term flag at construction and, when invoked, writes it into the
 * given preferences under the matching store key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsFlashCardBackTermActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardBackTermActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isFlashCardBackTermActiveKey] = isFlashCardBackTermActive
    }
}
