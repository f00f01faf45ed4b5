package com.torritra.core.ui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** Shows [text] in a tooltip over [target]; a tap on it runs [callback] and closes it. */
fun Context.showTooltip(target: View, text: CharSequence, callback: () -> Unit) {
    val padding = dpToPx(12).toInt()
    val label = TextView(this).apply {
        this.text = text
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(getThemeColor(com.google.android.material.R.attr.colorSurfaceInverse))
        setTextColor(getThemeColor(com.google.android.material.R.attr.colorOnSurfaceInverse))
    }
    val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    label.setOnClickListener {
        callback()
        popup.dismiss()
    }
    popup.showAsDropDown(target)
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
