/*
 * Reads the locale map that setPopularMeaningsLocaleForLanguage stores as JSON under
 * popularMeaningsLocaleKey, decodes it into String keys and String values, and sends it downstream
 * on each Preferences value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class PopularMeaningsLocaleMapper(
    private val downstream: FlowCollector<Map<String, String?>>,
    private val utilStore: UtilStoreImpl
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = utilStore.moshi.adapter<Map<String, String?>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            )
        ).fromJson(value[utilStore.popularMeaningsLocaleKey] ?: "{}")
        // An absent key or a null decode result gives an empty map.
        downstream.emit(json ?: emptyMap())
    }
}
