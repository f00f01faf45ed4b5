/*
 * Maps each upstream Preferences snapshot to a Profile by parsing the JSON stored under
 * store.profileKey, emitting one Profile per snapshot.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.Preferences
import com.torritra.core.model.user.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileFlow(
    private val upstream: Flow<Preferences>,
    private val store: ProfileStoreImpl,
) : Flow<Profile> {
    override suspend fun collect(collector: FlowCollector<Profile>) {
        upstream.collect { preferences ->
            val profile = store.moshi.adapter(Profile::class.java)
                .fromJson(
                    preferences[store.profileKey] ?: "{}",
                ) ?: Profile()
            collector.emit(profile)
        }
    }
}
