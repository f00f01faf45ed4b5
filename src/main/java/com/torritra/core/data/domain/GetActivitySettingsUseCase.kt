package com.torritra.core.data.domain

import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.model.token.TextToSpeechAppVoice
import javax.inject.Inject
import kotlinx.coroutines.flow.first

/** The settings of the activities (reading aloud, reviews) for a language. */
class GetActivitySettingsUseCase @Inject constructor(private val preferenceStore: PreferenceStore) {
    /** The voice that a lesson's audio is made with: the first app voice of the one chosen for the language. */
    suspend fun getVoice(language: String): TextToSpeechAppVoice? =
        preferenceStore.ttsVoices().first()[language]?.voicesByApp?.firstOrNull()
}
