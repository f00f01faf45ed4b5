/*
 * Reads the unscramble flag from each Preferences snapshot it receives and forwards that Boolean
 * to the downstream collector, one emission per snapshot.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UnscrambleActiveCollector(
    val downstream: FlowCollector<Boolean>,
    val store: ReviewStoreImpl
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key reads as false.
        downstream.emit(value[store.unscrambleKey] ?: false)
    }
}
