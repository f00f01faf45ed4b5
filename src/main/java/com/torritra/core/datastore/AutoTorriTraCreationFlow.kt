/*
 * Wraps an upstream preferences flow as a cold Boolean flow, so nothing is read until it is
 * collected.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoTorriTraCreationFlow(
    val upstream: Flow<Preferences>,
    val store: PreferenceStoreImpl
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every collect call starts a new upstream subscription, and each snapshot yields one
        // emission, with repeats not filtered.
        upstream.collect(AutoTorriTraCreationCollector(collector, store))
    }
}
