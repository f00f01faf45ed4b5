package com.torritra.feature.review.views.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import kotlinx.coroutines.flow.MutableStateFlow

/** The session's progress through its items, a page each, as a lesson's page bar shows its pages. */
class ReviewProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    /** Whether the bar counts pages; it fills from the first page once they come. */
    var hasPages = false
    val animationDelay = 300L
    val resetDelay = 300L

    /** The page on screen, from 0. */
    val progressState = MutableStateFlow(0)
    private var pages = 0

    fun setTotalPages(count: Int) {
        pages = count
        update()
    }

    fun setCurrentPage(page: Int) {
        progressState.value = page
        update()
    }

    /** Shows the pages done: the one on screen counts. */
    fun update() {
        max = pages.coerceAtLeast(1)
        progress = if (hasPages) (progressState.value + 1).coerceAtMost(pages) else 0
    }

    fun updateProgress(value: Int) {
        progress = value
    }

    fun clearProgress() {
        progressState.value = 0
        progress = 0
    }

    /** A single page is the whole session: full when [isCompleted]. */
    fun setupOnePageLessonView(isCompleted: Boolean) {
        if (isCompleted) progress = max
    }
}

/** Moves the bar to [page] once it is laid out. */
class ProgressBarRunnable(private val page: Int, private val bar: ReviewProgressBar) : Runnable {
    override fun run() = bar.setCurrentPage(page)
}
