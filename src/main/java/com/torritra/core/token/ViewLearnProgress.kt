package com.torritra.core.token

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A card's learning progress, its status among the steps up to known, which a tap changes. */
class ViewLearnProgress(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** Told the status that was tapped. */
    fun interface ProgressListener {
        fun onStatusChanged(status: Int)
    }

    private val statusView = StatusView(context, null).also { addView(it) }

    /** Shows [progress], the card's status; [max] is the status that ends learning (known). */
    fun setData(progress: Int, max: Int) {
        statusView.setStatus(progress.coerceAtMost(max))
    }

    fun setOnChangeStatusListener(listener: ProgressListener) {
        statusView.setOnChangeStatusListener { listener.onStatusChanged(it) }
    }
}
