/*
 * Shows two equal-width tabs, the list and the daily goal, dims the one not selected, and reports
 * each tap by index to one listener. The init block selects the list before any listener can be
 * set, so that first selection reaches no one.
 */
package com.torritra.feature.vocabulary.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torritra.feature.vocabulary.R

/**
 * The tab's pages above the list: the vocabulary list and the daily goal of words. Tapping a page
 * selects it and tells the listener.
 */
class PagesIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: ((Int) -> Unit)? = null
    private val pages = listOf(TextView(context), TextView(context))

    init {
        orientation = HORIZONTAL
        pages.forEachIndexed { index, page ->
            page.setPadding(24, 12, 24, 12)
            page.setOnClickListener { select(index) }
            // A width of 0 with weight 1 splits the row evenly between both pages.
            addView(page, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        setPagesContent(false, 0)
        select(VOCABULARY_LIST)
    }

    fun setOnPageSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setPagesContent(isPremium: Boolean, dailyGoal: Int) {
        pages[VOCABULARY_LIST].text = context.getString(R.string.vocabulary_page_list)
        pages[DAILY_GOAL].text = context.getString(R.string.vocabulary_page_goal, dailyGoal)
    }

    private fun select(index: Int) {
        // Tapping the page already selected still calls the listener again.
        pages.forEachIndexed { i, page -> page.isSelected = i == index; page.alpha = if (i == index) 1f else 0.6f }
        listener?.invoke(index)
    }

    companion object {
        /**
         * These are positions in pages and the values handed to the listener.
         */
        const val VOCABULARY_LIST = 0
        const val DAILY_GOAL = 1
    }
}
