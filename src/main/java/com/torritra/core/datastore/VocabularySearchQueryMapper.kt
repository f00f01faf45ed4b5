/*
 * Decodes the String to VocabularySearchQuery map that setVocabularySearchQuery writes under
 * vocabularySearchQueryKey, and forwards it downstream whenever a new Preferences value is
 * collected.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class VocabularySearchQueryMapper(
    private val downstream: FlowCollector<Map<String, VocabularySearchQuery?>>,
    private val utilStore: UtilStoreImpl
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The declared value type is nullable; a missing key is read as "{}", which decodes to an
        // empty map.
        val json = utilStore.moshi.adapter<Map<String, VocabularySearchQuery?>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                VocabularySearchQuery::class.java
            )
        ).fromJson(value[utilStore.vocabularySearchQueryKey] ?: "{}")
        downstream.emit(json ?: emptyMap())
    }
}
