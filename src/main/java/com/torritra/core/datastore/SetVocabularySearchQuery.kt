/*
 * Encodes the String to VocabularySearchQuery map as one JSON string and stores it under
 * vocabularySearchQueryKey, where VocabularySearchQueryMapper reads it back; each call overwrites
 * the whole previous map.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import com.squareup.moshi.Types

internal fun MutablePreferences.setVocabularySearchQuery(
    utilStore: UtilStoreImpl,
    searchQuery: Map<String, VocabularySearchQuery?>
) {
    val jsonString = utilStore.moshi.adapter<Map<String, VocabularySearchQuery?>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            VocabularySearchQuery::class.java
        )
    ).toJson(searchQuery)
    this[utilStore.vocabularySearchQueryKey] = jsonString
}
