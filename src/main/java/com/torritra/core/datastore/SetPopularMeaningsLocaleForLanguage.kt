/*
 * Encodes the locale map as a JSON object of String to String and stores it under
 * popularMeaningsLocaleKey, where PopularMeaningsLocaleMapper decodes it; each call overwrites the
 * whole previous value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun MutablePreferences.setPopularMeaningsLocaleForLanguage(
    utilStore: UtilStoreImpl,
    locales: Map<String, String>
) {
    val jsonString = utilStore.moshi.adapter<Map<String, String>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        )
    ).toJson(locales)
    this[utilStore.popularMeaningsLocaleKey] = jsonString
}
