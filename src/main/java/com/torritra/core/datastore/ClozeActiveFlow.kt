/*
 * Turns the upstream Preferences flow into a Boolean flow by wrapping each new collector in a
 * ClozeActiveCollector built with the same store.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClozeActiveFlow(
    val upstream: Flow<Preferences>,
    val store: ReviewStoreImpl
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ClozeActiveCollector(collector, store))
    }
}
