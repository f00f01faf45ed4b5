/*
 * Maps each preference snapshot to a list of SubscriptionDetails decoded from the JSON array under
 * the store's subscriptionHistoryKey.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.user.SubscriptionDetails
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStoreSubscriptionListFlow(
    private val upstream: Flow<Preferences>,
    private val store: ProfileStoreImpl,
) : Flow<List<SubscriptionDetails>> {
    override suspend fun collect(collector: FlowCollector<List<SubscriptionDetails>>) {
        upstream.collect { value: Preferences ->
            val type = Types.newParameterizedType(List::class.java, SubscriptionDetails::class.java)
            val moshi = store.moshi.adapter<List<SubscriptionDetails>>(type)
            val s = value[store.subscriptionHistoryKey]
            // A missing key decodes "[]", giving an empty list; malformed JSON makes fromJson
            // throw.
            val result = (s ?: "[]").let { moshi.fromJson(it) }
            // A stored JSON null becomes an empty list.
            collector.emit(result ?: emptyList())
        }
    }
}
