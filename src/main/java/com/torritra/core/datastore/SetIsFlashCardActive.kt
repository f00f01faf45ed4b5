/*
 * Captures a flash-card flag at construction and, when invoked, writes it into the given
 * preferences under the store's key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetIsFlashCardActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardActive: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[store.isFlashCardActiveKey] = isFlashCardActive
    }
}
