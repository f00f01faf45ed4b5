/*
 * Stores the given boolean under autoTorriTraCreationKey, overwriting any earlier value in the
 * passed preferences.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setAutoTorriTraCreation(store: PreferenceStoreImpl, preferences: MutablePreferences, enabled: Boolean) {
    preferences[store.autoTorriTraCreationKey] = enabled
}
