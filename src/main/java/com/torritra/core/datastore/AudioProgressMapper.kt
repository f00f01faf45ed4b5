/*
 * Turns each Preferences snapshot into the audio progress map and passes it downstream, reading
 * the JSON text that setAudioProgress writes under the same key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.FlowCollector

internal class AudioProgressMapper(
    private val downstream: FlowCollector<Map<Int, Int>>,
    private val utilStore: UtilStoreImpl
): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key is parsed as "{}", which gives an empty map; stored text such as {"3":120}
        // yields 3 mapped to 120.
        val json = utilStore.moshi.adapter<Map<Int, Int>>(
            Types.newParameterizedType(
                Map::class.java,
                Integer::class.java,
                Integer::class.java
            )
        ).fromJson(value[utilStore.audioProgressKey] ?: "{}")
        downstream.emit(json ?: emptyMap())
    }
}
