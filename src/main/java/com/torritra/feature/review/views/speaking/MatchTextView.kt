/*
 * Shows a sentence with the words that also occur in the recognised speech drawn in the success
 * colour, and reports how many matched to one MatchTextListener.
 */
package com.torritra.feature.review.views.speaking


import com.torritra.core.ui.getThemeColor

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.torritra.feature.review.activities.ReviewActivitySpeakingViewModel
import android.util.AttributeSet

import com.google.android.material.textview.MaterialTextView

class MatchTextView(context: Context, attrs: AttributeSet) : MaterialTextView(context, attrs) {
    private var interaction: MatchTextListener? = null

    init {
        setTextColor(context.getThemeColor(R.attr.colorPrimary))
        transformationMethod = null
        movementMethod = LinkTextView.movementMethod
        highlightColor = Color.TRANSPARENT
    }

    fun setInteraction(listener: MatchTextListener) {
        interaction = listener
    }

    /** Shows [sentence] with the words that were [heard] in the success colour, and tells how many of them match. */
    fun showMatches(sentence: String, heard: String) {
        // Heard words are lowercased into a list, and each one is removed once it is used. For
        // example, with sentence "the cat the" and heard text "the", only the first "the" is
        // coloured and the count is 1.
        val heardWords = ReviewActivitySpeakingViewModel.SENTENCE_WORD.findAll(heard.lowercase()).map { it.value }.toMutableList()
        val shown = SpannableString(sentence)
        var count = 0
        ReviewActivitySpeakingViewModel.SENTENCE_WORD.findAll(sentence).forEach { word ->
            if (heardWords.remove(word.value.lowercase())) {
                // range.last is inclusive, so 1 is added to make the exclusive end the span needs.
                shown.setSpan(ForegroundColorSpan(context.getThemeColor(R.attr.colorSuccess)), word.range.first, word.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                count++
            }
        }
        text = shown
        // The count is reported after the text is set, even when it is zero.
        interaction?.onMatchCountUpdated(count)
    }
}
