/*
 * Reads the page counts that setVocabularyPagesCount stores as JSON under vocabularyPagesCountKey,
 * decodes them into a String to Int map, and forwards the map downstream on each emission.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class VocabularyPagesCountMapper(
    private val downstream: FlowCollector<Map<String, Int>>,
    private val utilStore: UtilStoreImpl
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = utilStore.moshi.adapter<Map<String, Int>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Integer::class.java
            )
        ).fromJson(value[utilStore.vocabularyPagesCountKey] ?: "{}")
        // A missing key or a null decode result is sent downstream as an empty map.
        downstream.emit(json ?: emptyMap())
    }
}
