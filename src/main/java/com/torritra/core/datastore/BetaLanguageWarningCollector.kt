/*
 * Decodes the JSON string under betaLanguageWarningKey in each Preferences snapshot into a
 * String-to-Boolean map and forwards that map.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlinx.coroutines.flow.FlowCollector

class BetaLanguageWarningCollector(
    private val collector: FlowCollector<Map<String, Boolean>>,
    private val store: PreferenceStoreImpl
) : FlowCollector<Preferences> {
    /**
     * A new Moshi adapter is built on every emission. A JSON null also yields an empty map, while
     * malformed JSON makes fromJson throw, which ends the collection.
     */
    override suspend fun emit(value: Preferences) {
        // Stored as a JSON object; a missing value decodes as an empty object
        collector.emit(store.moshi.adapter<Map<String, Boolean>>(
                Types.newParameterizedType(Map::class.java,
                        String::class.java, Boolean::class.javaObjectType),
                Util.NO_ANNOTATIONS,
                null).fromJson(value[store.betaLanguageWarningKey] ?: "{}") ?: emptyMap())
    }
}
