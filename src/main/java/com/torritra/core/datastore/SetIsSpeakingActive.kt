/*
 * A preferences edit action that stores the given flag under the store's speaking key, overwriting
 * any earlier value there.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes whether the speaking review is active.
 */
internal class SetIsSpeakingActive(
    private val store: ReviewStoreImpl,
    private val isSpeakingActive: Boolean
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.speakingKey] = isSpeakingActive
    }
}
