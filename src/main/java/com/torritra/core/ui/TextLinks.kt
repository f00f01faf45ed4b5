package com.torritra.core.ui

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes

/** Text with HTML markup (links, bold) as spans. */
@Suppress("UNUSED_PARAMETER")
fun fromHtml(context: Context, html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)

/** Makes a text view's links tappable. */
val LinkTouchMovementMethod: LinkMovementMethod = LinkMovementMethod.getInstance() as LinkMovementMethod

/** Shows [mainText] followed by [linkText], the link in the theme's [textColorFrom] colour, calling [onClick] on a tap. */
fun TextView.setTextWithLink(mainText: String, linkText: String, @AttrRes textColorFrom: Int, onClick: () -> Unit) {
    val full = "$mainText $linkText"
    val color = context.resolveColor(textColorFrom)
    text = SpannableString(full).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
            }
        }, full.length - linkText.length, full.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    movementMethod = LinkTouchMovementMethod
}
