/*
 * Writes the page count map as JSON under vocabularyPagesCountKey, with the String to Int type
 * that VocabularyPagesCountMapper decodes, and replaces the earlier map in one assignment.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun MutablePreferences.setVocabularyPagesCount(
    utilStore: UtilStoreImpl,
    pagesCount: Map<String, Int>
) {
    val jsonString = utilStore.moshi.adapter<Map<String, Int>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Integer::class.java
        )
    ).toJson(pagesCount)
    this[utilStore.vocabularyPagesCountKey] = jsonString
}
