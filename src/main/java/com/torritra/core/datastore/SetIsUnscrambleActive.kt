/*
 * A preferences edit action that stores the given flag under the store's unscramble key,
 * overwriting any earlier value stored there.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes whether the unscramble review is active.
 */
internal class SetIsUnscrambleActive(
    private val store: ReviewStoreImpl,
    private val isUnscrambleActive: Boolean
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.unscrambleKey] = isUnscrambleActive
    }
}
