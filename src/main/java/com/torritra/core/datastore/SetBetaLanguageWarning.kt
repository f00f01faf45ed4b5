/*
 * Saves a string-to-boolean map as JSON text under betaLanguageWarningKey, using the store's Moshi
 * instance.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun setBetaLanguageWarning(
    store: PreferenceStoreImpl,
    preferences: MutablePreferences,
    values: LinkedHashMap<String, Boolean>,
) {
    // javaObjectType gives the boxed Boolean, which is the type map values actually have at
    // runtime.
    preferences[store.betaLanguageWarningKey] =
        store.moshi
            .adapter<Map<String, Boolean>>(
                Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType),
            )
            .toJson(values)
}
