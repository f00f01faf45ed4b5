/*
 * Redraws the page's highlight each time the highlight flow emits: all existing highlight spans
 * are removed, then at most one new span is placed over the token range, clamped to the current
 * text length.
 */
package com.torritra.feature.reader

import android.text.SpannableString
import android.text.Spanned
import kotlinx.coroutines.flow.collectLatest

suspend fun ReaderPageFragment.collectPageHighlights() {
  pageViewModel().highlightFlow.collectLatest { nearestHighlight ->
    tvContent.post {
      // The cast throws if the view's text is not a SpannableString.
      val spannedString = tvContent.text as SpannableString
      val spans = spannedString.getSpans(0, spannedString.length, HighlightSpan::class.java)
      spans.forEach { spannedString.removeSpan(it) }
      val entireText = pageViewModel().textFlow.value
      // A null highlight only clears the old spans.
      nearestHighlight?.also {
        val span =
          HighlightSpan(
            requireContext(),
            tvContent.layout,
            entireText,
            nearestHighlight,
          )
        // Keep the token range inside the current text
        val end =
          if (nearestHighlight.token.end >= spannedString.length) {
            spannedString.length
          } else {
            nearestHighlight.token.end
          }
        // Example: with 12 characters, token 5..20 gives end 12 and start 5, while token 15..20
        // gives start 12, an empty span.
        val start =
          if (nearestHighlight.token.start > end) {
            end
          } else {
            nearestHighlight.token.start
          }
        spannedString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }
  }
}
