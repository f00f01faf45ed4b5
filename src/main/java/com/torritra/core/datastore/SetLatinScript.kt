/*
 * Writes the script string as-is to the store's latinScriptKey when run as a DataStore edit
 * transform.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLatinScript(
    private val store: PreferenceStoreImpl,
    private val script: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.latinScriptKey] = script
    }
}
