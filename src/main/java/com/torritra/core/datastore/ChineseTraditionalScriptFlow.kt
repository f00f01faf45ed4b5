/*
 * Turns each preferences snapshot from upstream into one emitted script string, read through the
 * store's chineseTraditionalScriptKey.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChineseTraditionalScriptFlow(private val upstream: Flow<Preferences>, private val store: PreferenceStoreImpl) : Flow<String> {
    /**
     * An absent key emits "Pinyin" rather than null.
     */
    override suspend fun collect(collector: FlowCollector<String>) = upstream.collect { value ->
        collector.emit(value[store.chineseTraditionalScriptKey] ?: "Pinyin")
    }
}
