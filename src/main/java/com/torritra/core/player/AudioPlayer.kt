package com.torritra.core.player

import com.torritra.core.model.token.LocalTextToSpeechVoice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** Says words and sentences (text to speech or the lesson's audio) and plays parts of a lesson's audio; [TtsControllerImpl] is the app's. */
interface AudioPlayer {
    val uiState: StateFlow<ImageState>
    val progress: Flow<Long>

    suspend fun getLocalVoices(language: String): List<LocalTextToSpeechVoice>
    fun updateVoices(language: String)
    fun stop()
    fun fetchBatch(language: String, text: Set<String>)
    fun speak(language: String, text: String, isVoiceConsistent: Boolean, playbackSpeed: Float = 1f, isPlayFromList: Boolean = false)
    fun trackSentenceListen(start: Double, end: Double?, lessonId: Int, language: String, playbackSpeed: Float, duration: Long?)
    fun speakSentence(lessonId: Int, start: Double, end: Double?, playbackSpeed: Float, language: String?, text: String)

    /** Plays the lesson's audio from the server, from [start] to [end] seconds. */
    suspend fun playSentence(lessonId: Int, start: Double, end: Double, speed: Float, lessonTitle: String?, sentenceTitle: String)

    /** The position in milliseconds while a part plays, and 0 once it stops. */
    fun timestamps(): Flow<Long>
    /** The speed of the part that plays now, and of those after it. */
    suspend fun setPlaybackRate(speed: Float)
    fun pause()
    fun release()
}
