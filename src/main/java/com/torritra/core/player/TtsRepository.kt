package com.torritra.core.player

import android.content.Context
import android.net.Uri
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.model.token.TextToSpeechAppVoice
import com.torritra.core.model.token.TextToSpeechTokenUtterance
import com.torritra.core.model.token.TextToSpeechVoice
import com.torritra.core.network.ApiService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

/** The text-to-speech voices and utterances of the server, with the utterances' audio kept under filesDir/tts. */
@Singleton
class TtsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: ApiService,
    private val client: OkHttpClient,
    private val preferenceStore: PreferenceStore,
    private val downloadManager: DownloadManagerDelegate,
) {
    /** The app voice chosen for the language: the first app voice of its voice. */
    suspend fun getVoice(language: String): TextToSpeechAppVoice? =
        preferenceStore.ttsVoices().first()[language]?.voicesByApp?.firstOrNull()

    /** The server's first voice for the language. */
    suspend fun getDefaultVoice(language: String): TextToSpeechVoice? = api.ttsVoices(language).firstOrNull()

    /** Gives the language the server's first voice when none is chosen for it yet. */
    suspend fun updateVoices(language: String) {
        val voices = preferenceStore.ttsVoices().first()
        if (voices[language] != null) return
        val voice = getDefaultVoice(language) ?: return
        preferenceStore.saveTextToSpeechVoices(voices + (language to voice))
    }

    /** The server's utterance of the text said by the voice: its audio's address. */
    suspend fun getUtterance(language: String, text: String, voice: TextToSpeechAppVoice): TextToSpeechTokenUtterance =
        api.ttsUtterance(language, mapOf("text" to text, "voice" to voice.name, "app" to voice.appName))

    /** The file of the text said by the voice, fetched once and then read from filesDir/tts. */
    fun fetchUtterance(language: String, text: String, voice: TextToSpeechAppVoice): Flow<Uri> = flow {
        val utterance = getUtterance(language, text, voice)
        val file = File("${context.filesDir}/tts/${utterance.audio.split("/").last()}")
        if (!file.exists()) {
            client.newCall(Request.Builder().url(utterance.audio).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("No audio for \"$text\": ${response.code}")
                file.parentFile?.mkdirs()
                file.writeBytes(response.body!!.bytes())
            }
        }
        emit(Uri.fromFile(file))
    }.flowOn(Dispatchers.IO)

    /** Fetches the sentence's audio ahead, with the language's voice; nothing without one. */
    suspend fun prefetchUtterance(language: String, text: String) {
        val voice = getVoice(language) ?: return
        fetchUtterance(language, text, voice).collect()
    }

    /** Has the lesson's audio made with the language's voice and downloaded. */
    suspend fun generateTts(language: String, lessonId: Int, autoPlay: Boolean) =
        downloadManager.generateLessonAudio(language, lessonId, autoPlay)
}
