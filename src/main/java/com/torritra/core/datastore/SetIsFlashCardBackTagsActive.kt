/*
 * Captures the flash-card back-tags flag at construction and, when invoked, writes it into the
 * given preferences under the matching store key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsFlashCardBackTagsActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardBackTagsActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isFlashCardBackTagsActiveKey] = isFlashCardBackTagsActive
    }
}
