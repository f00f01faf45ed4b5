/*
 * Maps each preference snapshot to a Login by decoding the JSON string under the store's login key
 * with the store's Moshi instance.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.user.Login
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileStoreLoginFlow(
    private val upstream: Flow<Preferences>,
    private val store: ProfileStoreImpl,
) : Flow<Login> {
    override suspend fun collect(collector: FlowCollector<Login>) {
        upstream.collect { value: Preferences ->
            val moshi = store.moshi.adapter(Login::class.java)
            val s = value[store.loginKey]
            // An absent key decodes "{}", so the model's defaults apply; malformed JSON makes
            // fromJson throw and ends collection.
            val result = (s ?: "{}").let { moshi.fromJson(it) }
            // A JSON null literal decodes to null, which becomes a default Login.
            collector.emit(result ?: Login())
        }
    }
}
