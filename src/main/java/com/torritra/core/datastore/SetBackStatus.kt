/*
 * Turns a map of back-status flags into a JSON string with the store's Moshi instance, then stores
 * it in the given preferences when invoked.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal class SetBackStatus(
    private val store: ReviewStoreImpl,
    private val backStatuses: Map<String, Boolean>
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // The new string replaces the whole stored map, so the caller must pass every entry. A
        // fresh adapter is built on each call.
        preferences[store.backStatusesKey] =
            store.moshi.adapter<Map<String, Boolean>>(
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType
                )
            ).toJson(backStatuses)
    }
}
