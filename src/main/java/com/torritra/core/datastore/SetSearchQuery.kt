/*
 * Encodes the String to LibrarySearchQuery map as a single JSON string under searchQueryKey,
 * matching the type SearchQueryMapper decodes; each call replaces the full map rather than merging
 * entries.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.library.LibrarySearchQuery
import com.squareup.moshi.Types

internal fun MutablePreferences.setSearchQuery(
    utilStore: UtilStoreImpl,
    searchQueries: Map<String, LibrarySearchQuery?>
) {
    val jsonString = utilStore.moshi.adapter<Map<String, LibrarySearchQuery?>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            LibrarySearchQuery::class.java
        )
    ).toJson(searchQueries)
    this[utilStore.searchQueryKey] = jsonString
}
