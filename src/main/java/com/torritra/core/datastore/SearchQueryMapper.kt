/*
 * Decodes the search query map that setSearchQuery writes under searchQueryKey, with String keys
 * and LibrarySearchQuery values, and emits it downstream each time a Preferences value arrives.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.library.LibrarySearchQuery
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class SearchQueryMapper(
    private val downstream: FlowCollector<Map<String, LibrarySearchQuery?>>,
    private val utilStore: UtilStoreImpl
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = utilStore.moshi.adapter<Map<String, LibrarySearchQuery?>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                LibrarySearchQuery::class.java
            )
        ).fromJson(value[utilStore.searchQueryKey] ?: "{}")
        // A missing key is parsed as "{}", so downstream receives an empty map rather than null.
        downstream.emit(json ?: emptyMap())
    }
}
