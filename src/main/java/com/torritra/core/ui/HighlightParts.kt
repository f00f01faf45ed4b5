package com.torritra.core.ui

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/** [text] with the first place of each of [parts] in bold; a part that isn't there is skipped. */
fun highlightParts(text: String, parts: Array<String>): CharSequence {
    val spannable = SpannableString(text)
    for (part in parts) {
        val start = text.indexOf(part)
        if (part.isEmpty() || start < 0) continue
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
