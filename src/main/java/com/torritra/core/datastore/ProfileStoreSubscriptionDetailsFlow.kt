/*
 * Maps each preference snapshot to SubscriptionDetails by decoding the JSON string under the
 * store's subscriptionDetailsKey through the store's Moshi instance.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.user.SubscriptionDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStoreSubscriptionDetailsFlow(
    private val upstream: Flow<Preferences>,
    private val store: ProfileStoreImpl,
) : Flow<SubscriptionDetails> {
    override suspend fun collect(collector: FlowCollector<SubscriptionDetails>) {
        upstream.collect { value: Preferences ->
            val moshi = store.moshi.adapter(SubscriptionDetails::class.java)
            val s = value[store.subscriptionDetailsKey]
            // A missing key decodes "{}" into default fields; malformed JSON makes fromJson throw,
            // which ends collection.
            val result = (s ?: "{}").let { moshi.fromJson(it) }
            // A stored JSON null falls back to a default SubscriptionDetails.
            collector.emit(result ?: SubscriptionDetails())
        }
    }
}
