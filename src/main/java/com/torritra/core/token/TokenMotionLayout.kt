/*
 * MotionLayout that passes touches to its own handling only mid-transition or inside the token
 * details frame. Elsewhere it intercepts touches and then declines them.
 */
package com.torritra.core.token

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout

class TokenMotionLayout(context: Context, attr: AttributeSet?) : MotionLayout(context, attr, 0) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Progress strictly between 0 and 1 means a transition is running: 0.4 counts, but 0 and 1
        // don't.
        val isTransitioning = progress > 0f && progress < 1f
        val insideTokenDetails = isEventInsideView(findViewById<View>(R.id.tokenDetailsFrameLayout)!!, ev)
        return if (isTransitioning || insideTokenDetails) {
            super.onInterceptTouchEvent(ev)
        } else {
            // Intercepting keeps these touches from children, and onTouchEvent then returns false
            // for them.
            true
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val isTransitioning = progress > 0f && progress < 1f
        val insideTokenDetails = isEventInsideView(findViewById<View>(R.id.tokenDetailsFrameLayout)!!, ev)
        return if (isTransitioning || insideTokenDetails) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    companion object {
        private fun isEventInsideView(view: View, ev: MotionEvent): Boolean {
            // Bounds are strict, so a touch exactly on an edge counts as outside.
            return ev.x > view.left && ev.x < view.right &&
                    ev.y > view.top && ev.y < view.bottom
        }
    }
}
