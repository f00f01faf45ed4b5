package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes whether the translation is shown on the front of reversed flash cards.
 */
internal class SetIsFlashCardReverseFrontTranslationActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardReverseFrontTranslationActive: Boolean
) : suspend (MutablePreferences) -> Unit {

    /**
     * Runs inside a DataStore edit transaction, so this write is kept only if the whole edit
     * completes, like its siblings.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.flashCardReverseFrontTranslationKey] = isFlashCardReverseFrontTranslationActive
    }
}
