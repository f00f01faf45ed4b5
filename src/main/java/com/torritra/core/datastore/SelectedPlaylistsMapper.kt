/*
 * Decodes the JSON that setSelectedPlaylists writes under selectedPlaylistsKey into a String to
 * String map, and forwards it downstream on every Preferences emission.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class SelectedPlaylistsMapper(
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
        ).fromJson(value[utilStore.selectedPlaylistsKey] ?: "{}")
        // Data that is missing or decodes to null becomes an empty map.
        downstream.emit(json ?: emptyMap())
    }
}
