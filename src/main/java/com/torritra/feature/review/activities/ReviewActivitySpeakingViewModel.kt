package com.torritra.feature.review.activities

import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.torritra.core.player.AudioPlayer
import com.torritra.feature.review.views.speaking.SpeechRecognitionState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** The speaking activity: the sentence, what the recogniser heard, the share of it that matches (0 to 100). */
data class SpeakingState(
    val text: String = "",
    val heard: String = "",
    val score: Int = 0,
    val recognitionState: SpeechRecognitionState = SpeechRecognitionState.IDLE,
    val isRecording: Boolean = false,
)

/**
 * The speaking activity: the card's sentence (in the fragment's arguments, with its language) is
 * said aloud, and the device's speech recogniser hears the user say it.
 */
@HiltViewModel
class ReviewActivitySpeakingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val audioPlayer: AudioPlayer,
) : ViewModel() {
    class AudioController(private val audioPlayer: AudioPlayer) {
        fun stopAudio() = audioPlayer.stop()
    }

    private val language = savedStateHandle.get<String>(ARG_LANGUAGE).orEmpty()
    private val sentence = savedStateHandle.get<String>(ARG_SENTENCE).orEmpty()

    val audioController = AudioController(audioPlayer)
    val userSettings = MatchingViewModel.LanguageSource(language)
    var speakingStartTime: Long? = null
    val speakingState = MutableStateFlow(SpeakingState(text = sentence))

    /** The sentence is said once when the activity shows. */
    val speakSentenceTrigger = MutableStateFlow(true)

    /** What the listen button says. */
    val contentUrl: String? = sentence.takeIf { it.isNotBlank() }

    fun updateSpeechRecognitionState(state: SpeechRecognitionState) {
        speakingState.update { it.copy(recognitionState = state, isRecording = state == SpeechRecognitionState.LISTENING) }
    }

    /** What was heard, scored by the words in the sentence's places. */
    fun updateWordFromUser(text: String) {
        val scorer = SentenceScorer(Locale.forLanguageTag(language), sentence = text, answer = sentence)
        val score = scorer.matches.size * 100 / (scorer.matches.size + scorer.mismatches.size).coerceAtLeast(1)
        // A sentence passed (heard and stopped) stays passed: later results don't count it again.
        speakingState.update { if (it.recognitionState == SpeechRecognitionState.STOPPED && it.score > 70) it else it.copy(heard = text, score = score) }
    }

    fun toggleRecordAudio() {
        speakingState.update { it.copy(isRecording = !it.isRecording) }
    }

    fun startRecording(recognizer: SpeechRecognizer) {
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true),
        )
    }

    fun stopRecording(recognizer: SpeechRecognizer) {
        recognizer.stopListening()
    }

    fun onSpeakAudio(url: String, isSlow: Boolean) {
        audioPlayer.speak(language, url, isVoiceConsistent = true, playbackSpeed = if (isSlow) 0.7f else 1f)
    }

    fun speakSentence() {
        speakSentenceTrigger.value = false
        contentUrl?.let { onSpeakAudio(it, false) }
    }

    /** The server's progress keeps no speaking time, so the time spoken is only reset. */
    fun stopRecordSpeakingTime() {
        speakingStartTime = null
    }

    companion object {
        const val ARG_LANGUAGE = "language"
        const val ARG_SENTENCE = "sentence"
    }
}
