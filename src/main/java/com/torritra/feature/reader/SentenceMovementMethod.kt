package com.torritra.feature.reader

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Runs the clickable words of a [tappable] page on a tap. A page that isn't tappable passes its
 * touches to [onTouchForward] instead, once each (a touch forwarded back to the view isn't again).
 */
class SentenceMovementMethod(
    private val tappable: Boolean,
    private val onTouchForward: (MotionEvent) -> Unit,
) : LinkMovementMethod() {
    private var forwarding = false

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (tappable) return super.onTouchEvent(widget, buffer, event)
        if (!forwarding) {
            forwarding = true
            try {
                onTouchForward(event)
            } finally {
                forwarding = false
            }
        }
        return false
    }
}
