package com.torritra.feature.reader

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow

/** The reader's progress through the lesson's pages; the page being scrolled to shows as a fraction. */
class ReaderProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    private var page = 0f
    /** Paging deals with the words of the page turned: the bar shows in the known words' colour. */
    var isPagingEnabled = false
    /** The whole page that the bar was last set to (ProgressUpdater), and how long after it settles there. */
    val progressState = MutableStateFlow(0)
    val postDelay = 0L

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

    fun setCurrentPage(page: Int) = setProgress(page.toFloat())

    fun refresh() {
        progressTintList = if (isPagingEnabled) ColorStateList.valueOf(context.getColor(R.color.colorProgress)) else null
    }

    /** A lesson of one page shows as read through once it is [done]; its bar takes no touches. */
    fun setupOnePageLessonView(done: Boolean) {
        progress = if (done) max else 0
        setIsTouchingEnabled(false)
    }

    fun setIsTouchingEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    private companion object {
        const val STEPS = 100
    }
}
