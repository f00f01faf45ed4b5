/*
 * Hides the soft keyboard when the user starts to drag a RecyclerView by hand.
 */
package com.torritra.feature.edit

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/** Puts the keyboard away once the user starts scrolling the page. */
class ScrollListener(private val fragment: Fragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the start of a drag counts, so a fling settling or a scroll made by code leaves the
        // keyboard up.
        if (newState != RecyclerView.SCROLL_STATE_DRAGGING) return
        val input = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token of the list's window is enough to hide the keyboard, whichever field
        // has focus.
        input.hideSoftInputFromWindow(recyclerView.windowToken, 0)
    }
}
