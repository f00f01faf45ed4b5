/*
 * Text view that records the last enabled flag, ignores every scrollTo request, and toggles
 * enabled off then on after attaching to a window.
 */
package com.torritra.feature.reader.page.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView as x_2

class LessonTextView(context: Context, attrs: AttributeSet) : x_2(context, attrs) {
    /**
     * Starts false, so the attach toggle runs only after setEnabled(true).
     */
    private var enabledState = false

    // Scrolling is ignored.
    override fun scrollTo(x: Int, y: Int) {

    }

    override fun setEnabled(enabled: Boolean) {
        enabledState = enabled
        super.setEnabled(enabled)
    }

    // Re-applies the enabled state once the view is attached.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            if (enabledState) {
                // Passing through false makes the enabled change happen again after attach; any
                // exception is printed, not rethrown.
                super.setEnabled(false)
                super.setEnabled(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return super.dispatchTouchEvent(event)
    }
}
