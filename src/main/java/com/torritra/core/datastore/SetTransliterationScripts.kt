/*
 * Serializes the script map to JSON with the store's Moshi and stores the string under the
 * transliteration scripts key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

/**
 * Stores the transliteration scripts as JSON in the preferences.
 */
internal class SetTransliterationScripts(
    private val store: ReviewStoreImpl,
    private val transliterationScriptMap: LinkedHashMap<String, String>
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // Moshi writes map entries in iteration order, so the LinkedHashMap's insertion order
        // carries into the JSON.
        preferences[store.transliterationScriptsKey] = store.moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        ).toJson(transliterationScriptMap)
    }
}
