package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a preferences snapshot to flashCardReverseFrontTermKey; the cast fails fast if anything
 * other than Preferences arrives.
 */
internal class FlashCardReverseFrontTermCollector<T>(
    private val downstream: FlowCollector<Boolean>,
    private val store: ReviewStoreImpl,
) : FlowCollector<T> {
    public override suspend fun emit(value: T) {
        // Throws ClassCastException for non-Preferences values, ending the collection with that
        // error.
        val preferences = value as Preferences
        // A missing preference counts as enabled.
        downstream.emit(preferences[store.flashCardReverseFrontTermKey] ?: true)
    }
}
