package com.torritra.feature.review.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.card.MaterialCardView
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.player.AudioPlayer
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/** A term and its translation, the two cards of one pair on the matching board. */
data class WordPair(val term: String, val translation: String)

/** What the matching board tells its screen: a term tapped, and the pairs matched so far. */
interface MatchPairListener {
    fun onWordTapped(word: String)
    fun onScoreUpdated(score: Int)
}

/** The colour changes of a tapped card. */
object MatchAnimations {
    fun strokeColorAnimator(card: MaterialCardView, color: Int): ValueAnimator =
        ValueAnimator.ofArgb(card.strokeColor, color).apply { addUpdateListener { card.strokeColor = it.animatedValue as Int } }

    fun backgroundColorAnimator(card: MaterialCardView, color: Int): ValueAnimator =
        ObjectAnimator.ofArgb(card, "cardBackgroundColor", card.cardBackgroundColor.defaultColor, color)
}

/** A matched pair's two cards can't be tapped again. */
class MatchAnimatorListener(private val first: MaterialCardView, private val second: MaterialCardView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        first.isEnabled = false
        second.isEnabled = false
    }
}

/** A card of the session on the board: its term and its meaning. */
data class MatchWord(val term: String, val language: String, val hints: List<String>, val fallbackHints: List<String>, val meaning: String)

/** The term as its card shows it. */
internal fun String.buildPairText(language: String, hints: List<String>): String = trim()

/** The meaning as its card shows it. */
internal fun String.toPairText(): String = trim()

/** The matching activity's view model, as its pieces name it. */
typealias ReviewActivityMatchingViewModel = MatchingViewModel

/**
 * The matching activity: the session's card on screen and the next ones (their terms in the
 * fragment's arguments) make the board's pairs, with the cards' meanings from the server; a tapped
 * term is read aloud when the language has voices.
 */
@HiltViewModel
class MatchingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val audioPlayer: AudioPlayer,
    private val cardRepository: CardRepository,
    userSession: UserSessionViewModelDelegate,
    internal val ttsVoicesUseCase: TtsVoicesUseCase,
) : ViewModel() {
    class LanguageSource(private val language: String) {
        fun currentLanguage() = language
        fun language() = language
    }

    val languageSource = LanguageSource(savedStateHandle.get<String>(ARG_LANGUAGE) ?: userSession.languageCode())
    internal val settings: LanguageSource get() = languageSource

    /** The terms of the board's cards. */
    internal val selectedIds: List<String> = savedStateHandle.get<Array<String>>(ARG_TERMS).orEmpty().toList()
    internal val _cards = MutableStateFlow<List<MatchWord>>(emptyList())
    val words: StateFlow<List<MatchWord>> get() = _cards

    /** Whether the language's voices can say a tapped term. */
    internal val hasVoices = MutableStateFlow(false)

    /** The cards of the terms, in their order, with their meanings. */
    internal val cardsProvider: (String, List<String>) -> Flow<List<MatchWord>> = { language, terms ->
        flow {
            emit(
                terms.mapNotNull { term ->
                    cardRepository.cards(language, term, null, null, 1, 25).results.orEmpty().firstOrNull { it.term == term }
                }.map { card ->
                    val hints = card.hints.mapNotNull { it.text }
                    MatchWord(card.term, language, hints, emptyList(), hints.joinToString(", "))
                },
            )
        }.catch { emit(emptyList()) }
    }

    val nextEvents = mutableEventFlow<Unit>()

    init {
        viewModelScope.launch { fetchCardsFromRepository(this) }
        viewModelScope.launch { initCheckCount(this) }
    }

    fun playAudio(language: String, word: String) {
        if (hasVoices.value) audioPlayer.speak(language, word, isVoiceConsistent = true)
    }

    companion object {
        const val ARG_LANGUAGE = "language"
        const val ARG_TERMS = "terms"
    }
}
