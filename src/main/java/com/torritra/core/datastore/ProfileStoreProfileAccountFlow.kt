/*
 * Maps each preference snapshot to a ProfileAccount by decoding the JSON string under the store's
 * profileAccountKey with the store's Moshi instance.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.user.ProfileAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStoreProfileAccountFlow(
    private val upstream: Flow<Preferences>,
    private val store: ProfileStoreImpl,
) : Flow<ProfileAccount> {
    override suspend fun collect(collector: FlowCollector<ProfileAccount>) {
        upstream.collect { value: Preferences ->
            val moshi = store.moshi.adapter(ProfileAccount::class.java)
            val s = value[store.profileAccountKey]
            // A missing key decodes "{}" into a ProfileAccount with default fields.
            val result = (s ?: "{}").let { moshi.fromJson(it) }
            // A stored JSON null yields null, replaced here by a default ProfileAccount.
            collector.emit(result ?: ProfileAccount())
        }
    }
}
