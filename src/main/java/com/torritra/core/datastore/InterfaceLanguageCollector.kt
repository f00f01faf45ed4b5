/*
 * Forwards the stored interface language from each Preferences snapshot to the wrapped collector.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class InterfaceLanguageCollector(
    private val collector: FlowCollector<String>,
    private val store: PreferenceStoreImpl
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Without a stored value it falls back to the default Locale's language code, such as
        // "en", which is read again on every emission.
        collector.emit(value[store.interfaceLanguageKey] ?: Locale.getDefault().language)
    }
}
