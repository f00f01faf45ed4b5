/*
 * Bundles a boolean with the store, so invoking it on mutable preferences sets
 * transliterationStatusKey to that value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetTransliterationStatusEdit(private val store: PreferenceStoreImpl, private val enabled: Boolean) {
    operator fun invoke(it: MutablePreferences) = it.set(store.transliterationStatusKey, enabled)
}
