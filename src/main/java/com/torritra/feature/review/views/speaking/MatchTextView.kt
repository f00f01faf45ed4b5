package com.torritra.feature.review.views.speaking


import com.torritra.core.ui.getThemeColor

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textview.MaterialTextView

/**
 * Text view showing spoken matches: primary-colour text, link-aware movement, and an invisible
 * highlight.
 */
class MatchTextView(context: Context, attrs: AttributeSet) : MaterialTextView(context, attrs) {
    private var interaction: MatchTextListener? = null

    init {
        setTextColor(context.getThemeColor(R.attr.colorPrimary))
        // Removing the transformation method shows the text exactly as set, without changes such
        // as all-caps.
        transformationMethod = null
        movementMethod = LinkTextView.movementMethod
        // A zero highlight colour means tapped links show no highlight.
        highlightColor = 0
    }

    fun setInteraction(listener: MatchTextListener) {
        interaction = listener
    }
}
