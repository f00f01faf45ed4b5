/*
 * Saves an ordered map of LocalTextToSpeechVoice values under one preference key as a JSON string.
 * It uses a Moshi adapter for Map<String, LocalTextToSpeechVoice> that serializes each voice
 * object directly.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.token.LocalTextToSpeechVoice
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.LinkedHashMap

internal class SetLocalTtsVoice(
    private val store: PreferenceStoreImpl,
    private val voices: LinkedHashMap<String, LocalTextToSpeechVoice>
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // Each call replaces the whole stored map, and an empty map is written as {}.
        preferences[store.localTtsVoiceKey] = store.moshi.adapter<Map<String, LocalTextToSpeechVoice>>(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                LocalTextToSpeechVoice::class.java
            ),
            Util.NO_ANNOTATIONS
        ).toJson(voices)
    }
}
