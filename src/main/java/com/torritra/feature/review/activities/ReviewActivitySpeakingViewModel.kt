package com.torritra.feature.review.activities

import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.model.lesson.LessonTranslationSentence
import com.torritra.core.model.token.TextTokenType
import com.torritra.core.model.token.TokenTransliteration
import com.torritra.core.player.AudioPlayer
import com.torritra.core.session.LessonStatusStore
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.review.activities.stopRecordSpeakingTime as recordSpeakingTime
import com.torritra.feature.review.views.speaking.SpeechRecognitionState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A word of a lesson's sentence as the speaking activity shows it: where it stands in the sentence
 * with its punctuation ([start] to [end]) and without ([startPlain] to [endPlain]).
 */
data class ReaderToken(
    val start: Int,
    val end: Int,
    val startPlain: Int,
    val endPlain: Int,
    val text: String,
    val index: Int,
    val sentenceIndex: Int,
    val matureCardExists: Boolean,
    val hint: String,
    val transliteration: TokenTransliteration,
    val type: TextTokenType,
    val wordId: Int,
)

/**
 * The speaking activity: the sentence with its words, what the recogniser heard, the share of it
 * that matches (0 to 100), and whether the language's voices can say the sentence ([isSpeaking]).
 */
data class SpeakingState(
    val text: String = "",
    val heard: String = "",
    val score: Int = 0,
    val recognitionState: SpeechRecognitionState = SpeechRecognitionState.IDLE,
    val isRecording: Boolean = false,
    val tokens: List<ReaderToken> = emptyList(),
    val isSpeaking: Boolean = false,
)

/**
 * The speaking activity: the card's sentence (in the fragment's arguments, with its language), or
 * a lesson's sentence ("lessonId", "sentenceIndex" from 1) in a lesson's listening practice, is
 * said aloud, and the device's speech recogniser hears the user say it. The time spent speaking
 * counts towards the language's progress.
 */
@HiltViewModel
class ReviewActivitySpeakingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val audioPlayer: AudioPlayer,
    internal val lessonRepository: LessonRepository,
    internal val reviewStore: ReviewStore,
    internal val userSession: UserSessionViewModelDelegate,
    internal val languageRepository: LessonStatusStore,
    internal val ttsVoicesUseCase: TtsVoicesUseCase,
) : ViewModel() {
    class AudioController(private val audioPlayer: AudioPlayer) {
        fun stopAudio() = audioPlayer.stop()
    }

    private val language = savedStateHandle.get<String>(ARG_LANGUAGE) ?: userSession.languageCode()
    private val sentence = savedStateHandle.get<String>(ARG_SENTENCE).orEmpty()
    internal val lessonId = savedStateHandle.get<Int>("lessonId") ?: 0
    internal val sentenceIndex = savedStateHandle.get<Int>("sentenceIndex") ?: 0

    val audioController = AudioController(audioPlayer)
    val userSettings = MatchingViewModel.LanguageSource(language)
    var speakingStartTime: Long? = null
    val speakingState = MutableStateFlow(SpeakingState(text = sentence))
    val currentSentence = MutableStateFlow(sentence.takeIf { it.isNotBlank() }?.let { LessonTranslationSentence(sentenceIndex, lessonId, null, null, it) })

    /** A lesson's sentence as it shows, its words, and its text without punctuation, which the answer is scored against. */
    val sentenceText = MutableStateFlow("")
    val sentenceTokens = MutableStateFlow<List<ReaderToken>>(emptyList())
    internal var plainText = sentence

    /** Whether the review settings keep the speaking activity on. */
    val speakingEnabled = MutableStateFlow(true)

    /** The sentence is said by itself when the activity shows, if the settings and the voices let it. */
    val speakSentenceTrigger = MutableStateFlow(false)

    /** What the listen button says. */
    val contentUrl: String? get() = currentSentence.value?.text?.takeIf { it.isNotBlank() }

    init {
        viewModelScope.launch { observeSpeakingValues() }
        viewModelScope.launch { observeSpeakingActivityLevel() }
        if (sentence.isBlank() && lessonId > 0) {
            viewModelScope.launch { syncSentenceTokens() }
            viewModelScope.launch { fetchSentence() }
            viewModelScope.launch { fetchSentenceTokens() }
        }
        viewModelScope.launch {
            combine(reviewStore.autoPlayEnabledFlow(), speakingState, currentSentence.filterNotNull()) { autoTTS, state, sentence ->
                autoTtsCondition(autoTTS, state, sentence)
            }.first { it }
            speakSentenceTrigger.value = true
        }
    }

    fun updateSpeechRecognitionState(state: SpeechRecognitionState) {
        speakingState.update { it.copy(recognitionState = state, isRecording = state == SpeechRecognitionState.LISTENING) }
    }

    /** What was heard, scored by the words in the sentence's places. */
    fun updateWordFromUser(text: String) {
        val scorer = SentenceScorer(Locale.forLanguageTag(language), sentence = text, answer = plainText)
        val score = scorer.matches.size * 100 / (scorer.matches.size + scorer.mismatches.size).coerceAtLeast(1)
        // A sentence passed (heard and stopped) stays passed: later results don't count it again.
        speakingState.update { if (it.recognitionState == SpeechRecognitionState.STOPPED && it.score > 70) it else it.copy(heard = text, score = score) }
    }

    /** Every word of the sentence was heard ([matchCount] of them): listening stops. */
    fun onMatchCountUpdated(matchCount: Int) {
        val words = SENTENCE_WORD.findAll(plainText).count()
        if (words in 1..matchCount) speakingState.update { it.copy(isRecording = false) }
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

    /** The time spoken since the activity showed goes to the language's progress. */
    fun stopRecordSpeakingTime() {
        viewModelScope.launch { runCatching { recordSpeakingTime() } }
    }

    companion object {
        /** A word as the speaking activity counts it. */
        val SENTENCE_WORD = Regex("[\\p{L}\\p{N}']+")
        const val ARG_LANGUAGE = "language"
        const val ARG_SENTENCE = "sentence"
    }
}
