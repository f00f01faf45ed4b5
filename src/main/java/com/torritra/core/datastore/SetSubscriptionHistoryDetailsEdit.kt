/*
 * A suspend transform of MutablePreferences that writes the whole subscription history list as one
 * JSON array under store.subscriptionHistoryKey.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.user.SubscriptionDetails
import com.squareup.moshi.Types

internal class SetSubscriptionHistoryDetailsEdit(
    private val store: ProfileStoreImpl,
    private val subscriptionHistory: MutableList<SubscriptionDetails>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val type = Types.newParameterizedType(MutableList::class.java, SubscriptionDetails::class.java)
        val json = store.moshi.adapter<MutableList<SubscriptionDetails>>(type).toJson(subscriptionHistory)
        // The whole stored list is replaced each time, so callers must pass the full history, not
        // only new entries; an empty list is stored as an empty array.
        preferences[store.subscriptionHistoryKey] = json
    }
}
