/*
 * Turns each upstream preferences snapshot into a single Boolean and passes it to the downstream
 * collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoTorriTraCreationCollector<T>(
    val collector: FlowCollector<Boolean>,
    val store: PreferenceStoreImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A missing key emits false, so an unset flag reads as off; a value that is not
        // Preferences fails the cast.
        collector.emit((value as Preferences)[store.autoTorriTraCreationKey] ?: false)
    }
}
