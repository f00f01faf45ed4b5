package com.torritra.feature.collections

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The course screen's options panel; [isShowing] while the user sees it. */
class OptionsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val isShowing: Boolean get() = isShown
}
