package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes whether the phrase is shown on the front of reversed flash cards.
 */
internal class SetIsFlashCardReverseFrontPhraseActive(
    private val store: ReviewStoreImpl,
    private val isFlashCardReverseFrontPhraseActive: Boolean
) : suspend (MutablePreferences) -> Unit {

    /**
     * Runs inside a DataStore edit transaction, so this write is kept only if the whole edit
     * completes.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.flashCardReverseFrontPhraseKey] = isFlashCardReverseFrontPhraseActive
    }
}
