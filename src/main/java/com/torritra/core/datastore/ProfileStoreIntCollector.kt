/*
 * Adapts an Int collector so that it receives preference snapshots and forwards the value under
 * the store's profileIdKey.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStoreIntCollector(
    private val collector: FlowCollector<Int>,
    private val store: ProfileStoreImpl,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0, so no snapshot is skipped.
        collector.emit(value[store.profileIdKey] ?: 0)
    }
}
