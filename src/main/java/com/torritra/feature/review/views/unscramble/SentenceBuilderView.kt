package com.torritra.feature.review.views.unscramble

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * The unscramble board: the sentence's words shuffled below; a tapped word goes to the answer
 * above, a tapped answer word goes back. The hint line shows a blank for each word still to place.
 */
class SentenceBuilderView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /** Told the arranged answer whenever it changes. */
    interface Listener {
        fun onChanged(answer: String)
    }

    val answerContainer = ChipGroup(context)
    val hintContainer = LinearLayout(context)
    val wordContainer = ChipGroup(context)

    /** The sentence's words, in order. */
    val words = mutableListOf<String>()

    /** The words placed in the answer, in the order chosen. */
    val chosenWords = mutableListOf<String>()

    /** Positions (in [words]) of the shuffled words that are placed. */
    val usedWords = mutableListOf<Int>()

    var currentSentence = ""
    private var answerListener: Listener? = null
    val listener: Listener? get() = answerListener

    /** What the user has arranged. */
    val sentence: String get() = chosenWords.joinToString(" ")

    /** The sentence to arrange. */
    val answer: String get() = words.joinToString(" ")

    init {
        orientation = VERTICAL
        addView(answerContainer)
        addView(hintContainer)
        addView(wordContainer)
    }

    fun setIsRTL(isRtl: Boolean) {
        layoutDirection = if (isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    fun setListener(listener: Listener) {
        answerListener = listener
    }

    /** All the words placed, in the sentence's order. */
    fun isComplete(): Boolean = chosenWords == words

    /** Shows [sentence]'s words shuffled; the same sentence again keeps what is placed unless [reset]. */
    fun setSentence(sentence: String, reset: Boolean) {
        if (!reset && sentence == currentSentence) return
        currentSentence = sentence
        words.clear()
        chosenWords.clear()
        usedWords.clear()
        answerContainer.removeAllViews()
        wordContainer.removeAllViews()
        words += sentence.split(Regex("\\s+")).filter { it.isNotEmpty() }
        words.indices.shuffled().forEach { index ->
            wordContainer.addView(Chip(context).apply { text = words[index]; setOnClickListener { place(index, this) } })
        }
        showHint()
    }

    private fun place(index: Int, wordChip: Chip) {
        usedWords += index
        chosenWords += words[index]
        wordChip.isVisible = false
        answerContainer.addView(
            Chip(context).apply {
                text = words[index]
                setOnClickListener {
                    usedWords -= index
                    chosenWords.removeAt(answerContainer.indexOfChild(this))
                    answerContainer.removeView(this)
                    wordChip.isVisible = true
                    changed()
                }
            },
        )
        changed()
    }

    private fun changed() {
        showHint()
        listener?.onChanged(sentence)
    }

    private fun showHint() {
        hintContainer.removeAllViews()
        hintContainer.addView(TextView(context).apply { text = List(words.size - chosenWords.size) { "___" }.joinToString(" ") })
    }
}
