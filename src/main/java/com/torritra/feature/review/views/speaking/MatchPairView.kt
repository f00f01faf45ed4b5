/*
 * Shows six cards that hold the terms and translations of word pairs in random order, and lets the
 * user join a term to its translation by tapping two cards. setup fills the cards and resets the
 * score. Every card tap goes to checkMatch. The first tap is remembered in selectedCard and
 * selectedText. The second tap looks up that pair and then either animates both cards to the
 * success colour and reports a higher score, or flashes them in the error colour and fades them
 * back. Tapping a card whose text is a term also reports that word through onWordTapped.
 */
package com.torritra.feature.review.views.speaking

import com.torritra.feature.review.databinding.MatchPairViewBinding

import com.torritra.feature.review.activities.WordPair
import com.torritra.feature.review.activities.MatchPairListener
import com.torritra.feature.review.activities.MatchAnimatorListener
import com.torritra.feature.review.activities.MatchAnimations

import com.torritra.core.ui.getThemeColor

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewbinding.ViewBindings

import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView

import java.util.Locale

class MatchPairView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val binding: MatchPairViewBinding
    private var listener: MatchPairListener? = null
    private var pairs = emptyList<WordPair>()
    /**
     * Holds the terms, lowercased with the default locale, so checkMatch can tell a term card from
     * a translation card without regard to case.
     */
    private val lowercaseTerms = HashSet<String>()

    /**
     * These two are set and cleared together: both are null when no card is picked, and both are
     * set after the first tap.
     */
    private var selectedCard: MaterialCardView? = null
    private var selectedText: String? = null

    /**
     * Theme colours are resolved once at construction; the surface background used to restore
     * cards is looked up on each wrong match instead.
     */
    private val defaultStrokeColor: Int = context.getThemeColor(R.attr.colorBackgroundBorder)
    private val selectedStrokeColor: Int = context.getThemeColor(R.attr.colorTertiary)
    private val wrongColor: Int = context.getThemeColor(R.attr.colorError)
    private val correctColor: Int = context.getThemeColor(R.attr.colorSuccess)

    /**
     * Counts correct matches since the last setup and is the value passed to onScoreUpdated.
     */
    var matchCount: Int = DEFAULT_VALUE

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.match_pair_view, this, false)
        addView(view)

        // Initialize card views
        val card1 = view.findRequiredView<MaterialCardView>(R.id.card1)
        val card2 = view.findRequiredView<MaterialCardView>(R.id.card2)
        val card3 = view.findRequiredView<MaterialCardView>(R.id.card3)
        val card4 = view.findRequiredView<MaterialCardView>(R.id.card4)
        val card5 = view.findRequiredView<MaterialCardView>(R.id.card5)
        val card6 = view.findRequiredView<MaterialCardView>(R.id.card6)

        // Initialize text views
        val text1 = view.findRequiredView<MaterialTextView>(R.id.text1)
        val text2 = view.findRequiredView<MaterialTextView>(R.id.text2)
        val text3 = view.findRequiredView<MaterialTextView>(R.id.text3)
        val text4 = view.findRequiredView<MaterialTextView>(R.id.text4)
        val text5 = view.findRequiredView<MaterialTextView>(R.id.text5)
        val text6 = view.findRequiredView<MaterialTextView>(R.id.text6)

        // Initialize layouts
        val layout1 = view.findRequiredView<LinearLayout>(R.id.layout1)
        val layout2 = view.findRequiredView<LinearLayout>(R.id.layout2)
        val layout3 = view.findRequiredView<LinearLayout>(R.id.layout3)

        binding = MatchPairViewBinding.bind(view)

        // Each card is paired with its own text view so checkMatch reads the text of the card that
        // was tapped.
        card1.setOnClickListener { checkMatch(card1, text1) }
        card2.setOnClickListener { checkMatch(card2, text2) }
        card3.setOnClickListener { checkMatch(card3, text3) }
        card4.setOnClickListener { checkMatch(card4, text4) }
        card5.setOnClickListener { checkMatch(card5, text5) }
        card6.setOnClickListener { checkMatch(card6, text6) }
    }

    fun setListener(listener: MatchPairListener) {
        this.listener = listener
    }

    /**
     * Needs enough pairs to give at least six strings. Three pairs give exactly six. Fewer pairs
     * make the shuffled[5] read throw, and any strings past the sixth are not shown.
     */
    fun setup(data: List<WordPair>) {
        matchCount = 0
        lowercaseTerms.clear()
        pairs = data
        val shuffled = mutableListOf<String>()
        data.forEach { pair ->
            shuffled.add(pair.term)
            // Only terms are stored here, so tapping a translation never calls onWordTapped.
            lowercaseTerms.add(pair.term.lowercase(Locale.getDefault()))
            shuffled.add(pair.translation)
        }
        shuffled.shuffle()

        binding.text1.text = shuffled[0]
        binding.text2.text = shuffled[1]
        binding.text3.text = shuffled[2]
        binding.text4.text = shuffled[3]
        binding.text5.text = shuffled[4]
        binding.text6.text = shuffled[5]
    }

    private fun checkMatch(card: MaterialCardView, text: TextView) {
        // Both sides are lowercased with the default locale, so "Cat" and "cat" count as the same
        // term.
        if (lowercaseTerms.contains(text.text.toString().lowercase(Locale.getDefault()))) {
            listener?.onWordTapped(text.text.toString())
        }
        // First tap: outline the card in the selected colour and remember it and its text.
        if (selectedText == null) {
            card.strokeColor = selectedStrokeColor
            selectedText = text.text.toString()
            selectedCard = card
        } else {
            // Tapping the picked card again undoes the pick without trying a match.
            if(selectedCard == card) {
                selectedCard?.strokeColor = defaultStrokeColor
                selectedCard = null
                selectedText = null
                return
            }
            // Finds the first pair whose term or translation equals the first pick, ignoring case.
            val matchedPair = pairs.find {
                selectedText?.equals(it.term, ignoreCase = true) == true ||
                selectedText?.equals(it.translation, ignoreCase = true) == true
            }

            // When no pair is found, the let block is skipped and the first pick stays selected.
            matchedPair?.let { pair ->
                val correctMatch = if (selectedText == pair.term) {
                    pair.translation
                } else if (selectedText == pair.translation) {
                    pair.term
                } else {
                    ""
                }
                selectedCard?.let { sCard ->
                    if (correctMatch.equals(text.text.toString(), ignoreCase = true)) {
                        // The pre-increment passes the new total, so the first correct match
                        // reports 1.
                        listener?.onScoreUpdated(++matchCount)
                        val matchAnimatorSet = AnimatorSet().apply {
                            playTogether(
                                MatchAnimations.strokeColorAnimator(sCard, correctColor),
                                MatchAnimations.backgroundColorAnimator(sCard, correctColor),
                                MatchAnimations.strokeColorAnimator(card, correctColor),
                                MatchAnimations.backgroundColorAnimator(card, correctColor),
                            )
                            startDelay = 200L
                            // The listener is given both cards to act on when the success
                            // animation's events fire.
                            addListener(MatchAnimatorListener(sCard, card))
                        }
                        matchAnimatorSet.start()
                    } else {
                        val wrongAnimatorSet = AnimatorSet().apply {
                            playTogether(
                                MatchAnimations.strokeColorAnimator(sCard, wrongColor),
                                MatchAnimations.backgroundColorAnimator(sCard, wrongColor),
                                MatchAnimations.strokeColorAnimator(card, wrongColor),
                                MatchAnimations.backgroundColorAnimator(card, wrongColor),
                            )
                            startDelay = 200L
                        }

                        val defaultAnimatorSet = AnimatorSet().apply {
                            playTogether(
                                MatchAnimations.strokeColorAnimator(sCard, defaultStrokeColor),
                                MatchAnimations.backgroundColorAnimator(sCard, context.getThemeColor(R.attr.colorSurfaceBackground)),
                                MatchAnimations.strokeColorAnimator(card, defaultStrokeColor),
                                MatchAnimations.backgroundColorAnimator(card, context.getThemeColor(R.attr.colorSurfaceBackground)),
                            )
                            startDelay = 200L
                        }

                        // The error colours play first, then the default stroke and surface
                        // background colours. Each set waits its own 200 ms before starting.
                        val sequentialAnimatorSet = AnimatorSet().apply {
                            playSequentially(wrongAnimatorSet, defaultAnimatorSet)
                        }

                        sequentialAnimatorSet.start()
                    }
                }

                // After any attempt with a found pair, right or wrong, the selection is cleared,
                // so the second card never becomes the next first pick.
                selectedCard = null
                selectedText = null
            }
        }
    }

    // Finds a child of the inflated layout, failing when the layout does not contain it.
    private fun <T : View> View.findRequiredView(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
