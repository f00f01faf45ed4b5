/*
 * Forwards the disableDownloadsPlaylistKey flag of each Preferences snapshot to the wrapped
 * collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DisableDownloadsPlaylistCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: PreferenceStoreImpl
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike most flags read here, an unset key reads as false.
        collector.emit(value[store.disableDownloadsPlaylistKey] ?: false)
    }
}
