/*
 * Wraps an upstream preferences flow as a cold Boolean flow that reads nothing until collected.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StatusBarFlow(
    val upstream: Flow<Preferences>,
    val store: PreferenceStoreImpl
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a new upstream subscription, and every snapshot, even an unchanged
        // one, yields one emission.
        upstream.collect(StatusBarCollector(collector, store))
    }
}
