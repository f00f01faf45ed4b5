/*
 * Stores the given script string under cantoneseScriptKey, replacing any previous value there.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setCantoneseScript(store: PreferenceStoreImpl, preferences: MutablePreferences, script: String) {
    preferences[store.cantoneseScriptKey] = script
}
