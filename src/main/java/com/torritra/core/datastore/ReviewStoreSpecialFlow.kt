/*
 * Decodes the card shuffle states from each preferences snapshot of the upstream flow: a Collector
 * reads the JSON under the store's shuffle key and emits the parsed map downstream.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the stored preferences to the card shuffle states decoded from JSON.
 */
class ReviewStoreSpecialFlow(
    private val upstream: Flow<Preferences>,
    private val store: ReviewStoreImpl
) : Flow<Map<String, Boolean>> {

    override suspend fun collect(collector: FlowCollector<Map<String, Boolean>>) {
        // Each upstream emission is decoded and passed on as one map.
        upstream.collect(Collector(collector, store))
    }

    class Collector<T>(
        private val downstream: FlowCollector<Map<String, Boolean>>,
        private val store: ReviewStoreImpl
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            val preferences = value as Preferences
            // javaObjectType gives java.lang.Boolean rather than primitive boolean, matching the
            // boxed values a Map holds.
            val adapter = store.moshi.adapter<Map<String, Boolean>>(
                Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType)
            )
            val json = preferences[store.cardShuffleKey]
            // A missing or null value falls back to an empty map
            val states = adapter.fromJson(json ?: "{}") ?: emptyMap()
            downstream.emit(states)
        }
    }
}
