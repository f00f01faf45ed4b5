/*
 * Serializes the audio progress map with the same Map<Int, Int> type that AudioProgressMapper
 * reads, and stores it under audioProgressKey, so mapOf(3 to 120) is written as {"3":120}.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal fun MutablePreferences.setAudioProgress(utilStore: UtilStoreImpl, audioProgress: Map<Int, Int>) {
    val jsonString = utilStore.moshi.adapter<Map<Int, Int>>(
        Types.newParameterizedType(
            Map::class.java,
            Integer::class.java,
            Integer::class.java
        )
    ).toJson(audioProgress)
    this[utilStore.audioProgressKey] = jsonString
}
