/*
 * Parses the JSON string stored at transliterationScriptsKey into a string-to-string map for each
 * Preferences snapshot from source, emitting one map per snapshot in order.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.internal.Util
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.squareup.moshi.Types as TypeFactory

class TransliterationScriptsFlow(val source: Flow<Preferences>, val store: ReviewStoreImpl) : Flow<Map<String, String>> {
	override suspend fun collect(flowCollector: FlowCollector<Map<String, String>>) {
		source.collect(
			object : FlowCollector<Preferences> {
				override suspend fun emit(preferences: Preferences) {
					// The Map<String, String> adapter is requested from store.moshi on every
					// snapshot.
					val adapter = store.moshi.adapter<Map<String, String>>(
						TypeFactory.newParameterizedType(Map::class.java, String::class.java, String::class.java),
						Util.NO_ANNOTATIONS,
						null
					)
					// A missing value is read as an empty JSON object
					val value: String = preferences[store.transliterationScriptsKey] ?: "{}"
					// A stored JSON null yields an empty map, while malformed JSON makes fromJson
					// throw, ending collection.
					val map: Map<String, String> = adapter.fromJson(value) ?: emptyMap()
					flowCollector.emit(map)
				}
			}
		)
	}
}
