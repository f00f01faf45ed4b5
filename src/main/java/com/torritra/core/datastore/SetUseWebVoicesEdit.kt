/*
 * When invoked on mutable preferences, it writes the captured flag under the store's
 * useWebVoicesKey.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetUseWebVoicesEdit(private val store: PreferenceStoreImpl, private val enabled: Boolean) {
    operator fun invoke(it: MutablePreferences) = it.set(store.useWebVoicesKey, enabled)
}
