/*
 * Forwards the moveBlueWordsToKnownKey flag of each Preferences snapshot to the wrapped collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MoveBlueWordsToKnownCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: PreferenceStoreImpl
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key reads as true.
        collector.emit(value[store.moveBlueWordsToKnownKey] ?: true)
    }
}
