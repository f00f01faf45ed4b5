package com.torritra.feature.vocabulary.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The list's page among its pages, as the view model's page index gives it; a tap picks another. */
class PageIndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setPageIndex(pageIndex: String) {
        text = pageIndex
    }
}
