/*
 * Callable edit that overwrites the string set under topicsKey with the captured set.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetTopicsEdit(private val store: PreferenceStoreImpl, private val topics: Set<String>) {
    operator fun invoke(it: MutablePreferences) = it.set(store.topicsKey, topics)
}
