/*
 * Wraps a status bar flag as a callable edit that writes it into mutable preferences under
 * statusBarKey.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetStatusBarEdit(private val store: PreferenceStoreImpl, private val enabled: Boolean) {
    operator fun invoke(it: MutablePreferences) = it.set(store.statusBarKey, enabled)
}
