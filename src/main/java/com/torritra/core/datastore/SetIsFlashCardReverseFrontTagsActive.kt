package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes whether the tags are shown on the front of reversed flash cards.
 */
internal class SetIsFlashCardReverseFrontTagsActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardReverseFrontTagsActive: Boolean
) : suspend (MutablePreferences) -> Unit {

    /**
     * Runs inside a DataStore edit transaction, so this write is kept only if the whole edit
     * completes.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.flashCardReverseFrontTagsKey] = isFlashCardReverseFrontTagsActive
    }
}
