/*
 * Holds one boolean and, when invoked on mutable preferences, stores it under the store's
 * stopAudioToPlayTTSKey.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetStopAudioToPlayTTSEdit(private val store: PreferenceStoreImpl, private val enabled: Boolean) {
    operator fun invoke(it: MutablePreferences) = it.set(store.stopAudioToPlayTTSKey, enabled)
}
