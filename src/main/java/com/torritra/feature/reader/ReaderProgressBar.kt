package com.torritra.feature.reader

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import kotlin.math.roundToInt

/** The reader's progress through the lesson's pages; the page being scrolled to shows as a fraction. */
class ReaderProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    private var page = 0f

    fun setTotalPages(count: Int) {
        max = count * STEPS
        reset()
    }

    /** [pagingOffset] is the page with the part of it scrolled: page 2 scrolled 40% gives 2.4. */
    fun setProgress(pagingOffset: Float) {
        page = pagingOffset
        progress = ((pagingOffset + 1) * STEPS).roundToInt()
    }

    /** Settles on the whole page that the last scroll reached. */
    fun reset() = setProgress(page.roundToInt().toFloat())

    private companion object {
        const val STEPS = 100
    }
}
