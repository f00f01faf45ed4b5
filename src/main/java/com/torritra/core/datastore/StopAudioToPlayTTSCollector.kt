/*
 * Turns each upstream preferences snapshot into one Boolean and forwards it to the downstream
 * collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StopAudioToPlayTTSCollector<T>(
    val collector: FlowCollector<Boolean>,
    val store: PreferenceStoreImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A missing key emits true, so the default is on; non-Preferences values fail the cast.
        collector.emit((value as Preferences)[store.stopAudioToPlayTTSKey] ?: true)
    }
}
