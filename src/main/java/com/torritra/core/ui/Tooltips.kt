package com.torritra.core.ui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.doOnDetach

/**
 * Shows [text] in a tooltip over [target]; a tap on it runs [callback] and closes it. It leaves the
 * back key and other taps to the screen, and closes with [target]'s screen.
 */
fun Context.showTooltip(target: View, text: CharSequence, callback: () -> Unit): PopupWindow {
    val padding = dpToPx(12).toInt()
    val label = TextView(this).apply {
        this.text = text
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(getThemeColor(com.google.android.material.R.attr.colorSurfaceInverse))
        setTextColor(getThemeColor(com.google.android.material.R.attr.colorOnSurfaceInverse))
    }
    val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
    label.setOnClickListener {
        callback()
        popup.dismiss()
    }
    popup.showAsDropDown(target)
    target.doOnDetach { popup.dismiss() }
    return popup
}

/** Drops the text's ** markers and sets the parts between them in bold. */
fun setupTextView(textView: TextView) {
    val parts = textView.text.toString().split("**")
    val text = SpannableStringBuilder()
    parts.forEachIndexed { i, part ->
        val start = text.length
        text.append(part)
        if (i % 2 == 1) text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, 0)
    }
    textView.text = text
}
