/*
 * Captures the flash-card back-status flag at construction and, when invoked, writes it into the
 * given preferences under the matching store key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsFlashCardBackStatusActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardBackStatusActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isFlashCardBackStatusActiveKey] = isFlashCardBackStatusActive
    }
}
