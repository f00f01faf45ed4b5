/*
 * Draws the current two-token selection as a single span that runs from the first token's start to
 * the second token's end. Each new selection replaces the earlier one. A null or out-of-range
 * selection only clears the old span.
 */
package com.torritra.feature.reader

import android.text.Spannable
import android.text.SpannableString
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest

suspend fun ReaderPageFragment.observePairs() = coroutineScope {
    pageViewModel()
        .selectionFlow.collectLatest { pairOfTokens ->
            tvContent.post {
                // Old selection spans are removed first, so at most one selection span is left
                // after each pass.
                val content = tvContent.text as SpannableString
                content.getSpans(0, content.length, SelectionSpan::class.java).forEach {
                    content.removeSpan(it)
                }

                val collectionId = pageViewModel().lessonId

                // A missing token, or a missing pair, turns into -1 so that the check below skips
                // it.
                val s = pairOfTokens?.first?.start ?: -1
                val f = pairOfTokens?.second?.end ?: -1
                // For example, tokens at 5..8 and 10..12 give the span 5..12. A reversed pair with
                // a start of 10 and an end of 8 draws nothing.
                if (s != -1 && f != -1 && s < f) {
                    // A range that reaches past the current text is skipped rather than clamped.
                    if (s < content.length && f <= content.length) {
                        content.setSpan(
                            SelectionSpan(
                                requireContext(),
                                tvContent.layout,
                                collectionId,
                                s,
                                f
                            ), s, f, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
}
