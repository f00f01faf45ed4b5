/*
 * A preferences edit action that stores the given flag under the store's matching key, overwriting
 * any earlier value there.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes whether the matching review is active.
 */
internal class SetIsMatchingActive(
    private val store: ReviewStoreImpl,
    private val isMatchingActive: Boolean
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.matchingKey] = isMatchingActive
    }
}
