package com.torritra.feature.review.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.android.material.card.MaterialCardView
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.player.AudioPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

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

/**
 * The matching activity: the session's card on screen and the next ones (terms, meanings and
 * language in the fragment's arguments) make the board's pairs; a tapped term is read aloud.
 */
@HiltViewModel
class MatchingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val audioPlayer: AudioPlayer,
) : ViewModel() {
    class LanguageSource(private val language: String) {
        fun currentLanguage() = language
    }

    val languageSource = LanguageSource(savedStateHandle.get<String>(ARG_LANGUAGE).orEmpty())

    val words = MutableStateFlow(
        savedStateHandle.get<Array<String>>(ARG_TERMS).orEmpty().zip(savedStateHandle.get<Array<String>>(ARG_MEANINGS).orEmpty())
            .map { (term, meaning) -> MatchWord(term, languageSource.currentLanguage(), listOf(meaning), emptyList(), meaning) },
    )

    val nextEvents = mutableEventFlow<Unit>()

    fun playAudio(language: String, word: String) {
        audioPlayer.speak(language, word, isVoiceConsistent = true)
    }

    companion object {
        const val ARG_LANGUAGE = "language"
        const val ARG_TERMS = "terms"
        const val ARG_MEANINGS = "meanings"
    }
}
