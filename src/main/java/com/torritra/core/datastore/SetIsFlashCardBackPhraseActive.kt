/*
 * Captures the flash-card back-phrase flag at construction and, when invoked, writes it into the
 * given preferences under the matching store key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsFlashCardBackPhraseActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardBackPhraseActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isFlashCardBackPhraseActiveKey] = isFlashCardBackPhraseActive
    }
}
