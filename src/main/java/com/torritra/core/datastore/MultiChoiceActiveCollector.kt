/*
 * Reads the multiple choice flag from each Preferences snapshot and forwards that Boolean to the
 * downstream collector, emitting once for every snapshot.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MultiChoiceActiveCollector(
    val downstream: FlowCollector<Boolean>,
    val store: ReviewStoreImpl
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key reads as true.
        downstream.emit(value[store.multiChoiceKey] ?: true)
    }
}
