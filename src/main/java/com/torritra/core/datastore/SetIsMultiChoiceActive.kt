/*
 * A preferences edit action that stores the given flag under the store's multiChoiceKey,
 * overwriting any earlier value stored there.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes whether the multiple choice review is active.
 */
internal class SetIsMultiChoiceActive(
    private val store: ReviewStoreImpl,
    private val isMultiChoiceActive: Boolean
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.multiChoiceKey] = isMultiChoiceActive
    }
}
