/*
 * Captures the flash-card back-note flag at construction and, when invoked, writes it into the
 * given preferences under the matching store key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsFlashCardBackNoteActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardBackNoteActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isFlashCardBackNoteActiveKey] = isFlashCardBackNoteActive
    }
}
