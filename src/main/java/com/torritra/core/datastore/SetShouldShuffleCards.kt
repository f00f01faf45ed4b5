/*
 * Serializes the given shuffle state map to JSON with the store's Moshi and stores the string
 * under the card shuffle key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

/**
 * Stores the card shuffle states as JSON in the preferences.
 */
internal class SetShouldShuffleCards(
    private val store: ReviewStoreImpl,
    private val cardShuffleStates: Map<String, Boolean>
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // The whole map replaces the stored string, so omitted entries are lost.
        preferences[store.cardShuffleKey] = store.moshi.adapter<Map<String, Boolean>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType)
        ).toJson(cardShuffleStates)
    }
}
