/*
 * Captures the flash-card back-translation flag at construction and, when invoked, overwrites any
 * earlier value under the matching store key in the given preferences.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsFlashCardBackTranslationActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardBackTranslationActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isFlashCardBackTranslationActiveKey] = isFlashCardBackTranslationActive
    }
}
