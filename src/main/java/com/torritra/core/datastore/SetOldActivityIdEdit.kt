/*
 * A suspend transform of MutablePreferences, the shape DataStore's edit takes, that serializes the
 * given map to JSON and stores it under store.activityIdsKey, replacing any previous value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal class SetOldActivityIdEdit(
    private val store: ProfileStoreImpl,
    private val activityIds: MutableMap<String, Int>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Uses the same boxed map type that ActivityIdsFlow parses with, so written and read JSON
        // agree.
        val mapType = Types.newParameterizedType(MutableMap::class.java, String::class.java, Int::class.javaObjectType)
        val json = store.moshi.adapter<MutableMap<String, Int>>(mapType).toJson(activityIds)
        preferences[store.activityIdsKey] = json
    }
}
