package com.torritra.core.ui

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/** Shrinks the button to its icon while the list scrolls down, and extends it again on the way up. */
class ExtendingFloatingButton(private val button: ExtendedFloatingActionButton) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && button.isExtended) button.shrink() else if (dy < 0 && !button.isExtended) button.extend()
    }
}
