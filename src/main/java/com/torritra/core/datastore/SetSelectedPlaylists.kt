/*
 * Writes the playlist selection map as JSON under selectedPlaylistsKey; SelectedPlaylistsMapper
 * reads it back as String to nullable String, and each call overwrites the previous map.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun MutablePreferences.setSelectedPlaylists(
    utilStore: UtilStoreImpl,
    selectedPlaylists: Map<String, String>
) {
    val jsonString = utilStore.moshi.adapter<Map<String, String>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        )
    ).toJson(selectedPlaylists)
    this[utilStore.selectedPlaylistsKey] = jsonString
}
