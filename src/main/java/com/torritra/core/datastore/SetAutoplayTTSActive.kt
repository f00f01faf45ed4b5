/*
 * Turns a map of autoplay TTS flags into a JSON string with the store's Moshi instance, then
 * stores that string in the given preferences when invoked.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.squareup.moshi.Types

internal class SetAutoplayTTSActive(
    private val store: ReviewStoreImpl,
    private val autoplayTTSStatuses: Map<String, Boolean>
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // The new JSON replaces the stored value whole, so the map must hold every entry to keep.
        // javaObjectType supplies the boxed Boolean, because a generic type argument cannot be
        // primitive.
        preferences[store.autoplayTTSStatusesKey] =
            store.moshi.adapter<Map<String, Boolean>>(
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType
                )
            ).toJson(autoplayTTSStatuses)
    }
}
