/*
 * Turns each upstream preferences snapshot into the status bar Boolean for the downstream
 * collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StatusBarCollector<T>(
    val collector: FlowCollector<Boolean>,
    val store: PreferenceStoreImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // An unset key emits true, so the default is on; the value must be Preferences or the cast
        // fails.
        collector.emit((value as Preferences)[store.statusBarKey] ?: true)
    }
}
