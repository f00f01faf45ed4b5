/*
 * Renders each non-empty text emission from the page view model into the text view as a spannable
 * string with a leading margin over its whole length, then hands it to applyTextSpans.
 */
package com.torritra.feature.reader

import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.widget.TextView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

internal suspend fun ReaderPageFragment.observeLessonText() {
    pageViewModel().textFlow.filter {
        it.isNotEmpty()
    }.collectLatest {
        // This keeps what lies between the image markers, so "aIMG_READER:xyz:END_IMG_READER"
        // gives "xyz"; a missing marker leaves that side of the string unchanged.
        var text =
            it.substringAfter("IMG_READER:").substringBefore(":END_IMG_READER")
        val content = SpannableString(it).apply {
            val leadingMarginSpan = LeadingMarginSpan.Standard(
                requireContext().resources.getDimensionPixelSize(
                    R.dimen.leadingMargin,
                ),
            )
            setSpan(leadingMarginSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            applyTextSpans(text, it, this)
        }
        tvContent.setText(content, TextView.BufferType.SPANNABLE)
    }
}
