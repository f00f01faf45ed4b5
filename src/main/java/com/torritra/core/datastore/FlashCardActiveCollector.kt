package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a preferences snapshot to isFlashCardActiveKey; a value that is not Preferences ends
 * collection with ClassCastException.
 */
internal class FlashCardActiveCollector<T>(
    private val downstream: FlowCollector<Boolean>,
    private val store: ReviewStoreImpl,
) : FlowCollector<T> {
    public override suspend fun emit(value: T) {
        val preferences = value as Preferences
        // A missing preference counts as enabled.
        downstream.emit(preferences[store.isFlashCardActiveKey] ?: true)
    }
}
