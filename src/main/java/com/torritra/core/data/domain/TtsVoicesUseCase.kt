package com.torritra.core.data.domain

import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.model.token.TextToSpeechAppVoice
import com.torritra.core.model.token.TextToSpeechVoice
import com.torritra.core.network.ApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull

/** The settings of the activities (reading aloud, reviews) for a language. */
class TtsVoicesUseCase @Inject constructor(private val preferenceStore: PreferenceStore, private val api: ApiService) {
    /** The voice that a lesson's audio is made with: the first app voice of the one chosen for the language. */
    suspend fun getVoice(language: String): TextToSpeechAppVoice? =
        preferenceStore.ttsVoices().first()[language]?.voicesByApp?.firstOrNull()

    // Settings selection: the voices to choose from
    private val voices = mutableMapOf<String, List<TextToSpeechVoice>>()

    /** The server's voices of the language: those fetched before, unless [forceRefresh]. */
    fun execute(languageCode: String, forceRefresh: Boolean): Flow<DataResource<List<TextToSpeechVoice>>> = flow {
        voices[languageCode]?.takeUnless { forceRefresh }?.let {
            emit(DataResource.success(it))
            return@flow
        }
        emit(DataResource.loading())
        emit(DataResource.success(api.ttsVoices(languageCode).also { voices[languageCode] = it }))
    }

    /** How many voices the language's activities (reading aloud, listening reviews) have: with none they are left out. */
    operator fun invoke(languageCode: String): Flow<Int> =
        execute(languageCode, false).filter { it.status == DataResource.Status.SUCCESS }.map { it.data.orEmpty().size }
            .catch { it.printStackTrace(); emit(0) }

    /** How many of the server's voices the language has: the audio activities need one. */
    fun execute(languageCode: String): Flow<Int> = execute(languageCode, false).mapNotNull { it.data?.size }

}
