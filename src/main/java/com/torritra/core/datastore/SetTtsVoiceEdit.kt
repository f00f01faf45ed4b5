/*
 * Stores a voice map as one JSON string under ttsVoiceKey, encoded with the store's Moshi
 * instance.
 */
package com.torritra.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.torritra.core.model.token.TextToSpeechVoice
import com.squareup.moshi.Types

internal class SetTtsVoiceEdit(private val store: PreferenceStoreImpl, private val voices: Map<String, TextToSpeechVoice>) {
    operator fun invoke(it: MutablePreferences) {
        // Builds Map<String, TextToSpeechVoice> as a runtime type, because generics are erased and
        // Moshi needs the type arguments to choose an adapter.
        val type = Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            TextToSpeechVoice::class.java,
        )

        return it.set(store.ttsVoiceKey, store.moshi.adapter<Map<String, TextToSpeechVoice>>(type).toJson(voices))
    }
}
