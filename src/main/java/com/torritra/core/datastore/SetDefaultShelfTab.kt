/*
 * Saves a string-to-string map as JSON text under defaultShelfTabKey, encoded with the store's
 * Moshi instance.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun setDefaultShelfTab(
    store: PreferenceStoreImpl,
    preferences: MutablePreferences,
    tabs: LinkedHashMap<String, String>,
) {
    // Each call rewrites the whole stored map, so entries missing from tabs are dropped.
    preferences[store.defaultShelfTabKey] =
        store.moshi
            .adapter<Map<String, String>>(
                Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            )
            .toJson(tabs)
}
