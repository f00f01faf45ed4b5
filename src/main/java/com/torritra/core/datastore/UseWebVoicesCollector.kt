/*
 * Turns each upstream preferences snapshot into one Boolean for the downstream collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UseWebVoicesCollector<T>(
    val collector: FlowCollector<Boolean>,
    val store: PreferenceStoreImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A missing key emits false, so the default is off; non-Preferences values fail the cast.
        collector.emit((value as Preferences)[store.useWebVoicesKey] ?: false)
    }
}
