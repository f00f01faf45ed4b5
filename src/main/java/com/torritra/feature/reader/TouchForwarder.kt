package com.torritra.feature.reader

import android.view.MotionEvent

/**
 * Passes touch events on to the reader page fragment.
 */
class TouchForwarder(
    private val fragment: ReaderPageFragment,
) {
    /**
     * Forwards every event unfiltered; the fragment decides whether to consume it.
     */
    fun forward(event: MotionEvent) {
        fragment.handleTouch(event)
    }
}
