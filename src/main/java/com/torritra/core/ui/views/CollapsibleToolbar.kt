/*
 * Drives a MotionLayout's transition progress from the scroll offset of a parent AppBarLayout,
 * which it subscribes to when attached. Touch events gate this, so offsets apply only while the
 * latest touch action was ACTION_UP.
 */
package com.torritra.core.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.material.appbar.AppBarLayout

class CollapsibleToolbar(
    context: Context, attrs: AttributeSet?
) : MotionLayout(context, attrs, 0), AppBarLayout.OnOffsetChangedListener {

    private var isTouchReleased: Boolean = true

    override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
        if (isTouchReleased) {
            // The offset runs from 0 down to minus totalScrollRange, so an offset of -150 with a
            // range of 300 gives progress 0.5.
            progress = (-verticalOffset).toFloat() / layout?.totalScrollRange?.toFloat()!!
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? AppBarLayout)?.addOnOffsetChangedListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            isTouchReleased = event.action == MotionEvent.ACTION_UP
        }
        // Returns true without calling super, so MotionLayout's own touch handling never receives
        // these events.
        return true
    }
}
