/*
 * Writes the script string as-is to the store's mandarinScriptKey when run as a DataStore edit
 * transform.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetMandarinScript(
    private val store: PreferenceStoreImpl,
    private val script: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.mandarinScriptKey] = script
    }
}
