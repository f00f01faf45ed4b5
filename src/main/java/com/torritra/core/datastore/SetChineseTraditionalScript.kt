/*
 * Stores the given script string under chineseTraditionalScriptKey, replacing whatever value that
 * key held.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setChineseTraditionalScript(store: PreferenceStoreImpl, preferences: MutablePreferences, script: String) {
    preferences[store.chineseTraditionalScriptKey] = script
}
