/*
 * Sets the store's showVocabularyKey to the given flag, replacing any earlier value, when run as a
 * DataStore edit transform.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetShowVocabulary(
    private val store: PreferenceStoreImpl,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.showVocabularyKey] = enabled
    }
}
