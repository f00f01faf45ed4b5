/*
 * A suspend transform of MutablePreferences that serializes the given SubscriptionDetails with the
 * store's Moshi adapter and stores the JSON under store.subscriptionDetailsKey, replacing any
 * earlier value.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.user.SubscriptionDetails

internal class SetSubscriptionDetailsEdit(
    private val store: ProfileStoreImpl,
    private val details: SubscriptionDetails,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val json = store.moshi.adapter(SubscriptionDetails::class.java).toJson(details)
        preferences[store.subscriptionDetailsKey] = json
    }
}
