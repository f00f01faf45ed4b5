/*
 * Turns a flow of preference snapshots into a Boolean flow by passing each snapshot to a
 * NotificationSeenCollector that wraps the downstream collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStoreBooleanFlow(
    private val upstream: Flow<Preferences>,
    private val store: ProfileStoreImpl,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every collect call starts a new upstream collection.
        upstream.collect(NotificationSeenCollector(collector, store))
    }
}
