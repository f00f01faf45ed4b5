/*
 * Re-emits the Mandarin script setting for every preferences snapshot that arrives from upstream,
 * resolved through the store's key.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MandarinScriptFlow(private val upstream: Flow<Preferences>, private val store: PreferenceStoreImpl) : Flow<String> {
    /**
     * Unset values fall back to "Pinyin".
     */
    override suspend fun collect(collector: FlowCollector<String>) = upstream.collect { value ->
        collector.emit(value[store.mandarinScriptKey] ?: "Pinyin")
    }
}
