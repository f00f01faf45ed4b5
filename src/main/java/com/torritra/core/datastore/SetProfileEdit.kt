/*
 * A suspend transform of MutablePreferences that writes the given Profile as JSON under
 * store.profileKey, overwriting the previous profile that ProfileFlow reads.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.user.Profile

internal class SetProfileEdit(
    private val store: ProfileStoreImpl,
    private val profile: Profile,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val json = store.moshi.adapter(Profile::class.java).toJson(profile)
        preferences[store.profileKey] = json
    }
}
