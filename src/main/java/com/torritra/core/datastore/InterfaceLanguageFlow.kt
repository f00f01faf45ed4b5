/*
 * Cold Flow of the interface language string: each collect call collects the upstream preferences
 * separately and resolves every snapshot through a fresh InterfaceLanguageCollector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InterfaceLanguageFlow(
    private val upstream: Flow<Preferences>,
    private val store: PreferenceStoreImpl
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(InterfaceLanguageCollector(collector, store))
    }
}
