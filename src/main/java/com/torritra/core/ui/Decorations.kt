/*
 * Two list decorations: one reserves room above each row after the first and paints a divider
 * there; the other gaps items along a horizontal linear list, or vertically otherwise.
 */
package com.torritra.core.ui

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Draws [drawable] between a list's rows, with [spaceHeight] pixels of space above each line. */
class DividerDecoration(
    private val drawable: Drawable?,
    private val spaceHeight: Int = 0,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The first row gets no offset, so nothing sits above the list's top.
        if (parent.getChildAdapterPosition(view) == 0) return
        outRect.top = spaceHeight + (drawable?.intrinsicHeight ?: 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = drawable ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Also skips rows with no adapter position, such as ones being removed.
            if (parent.getChildAdapterPosition(child) <= 0) continue
            // The divider's bottom sits spaceHeight above the row: top 200, space 8, height 2
            // draws from 190 to 192.
            val bottom = child.top - spaceHeight
            divider.setBounds(parent.paddingLeft, bottom - divider.intrinsicHeight, parent.width - parent.paddingRight, bottom)
            divider.draw(canvas)
        }
    }
}

/** Leaves [space] pixels between a list's items: across a row, or down a column. */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) <= 0) return
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager && layoutManager.orientation == RecyclerView.HORIZONTAL) {
            // Right to left, the previous item lies on the right, so the gap goes there.
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.right = space else outRect.left = space
        } else {
            outRect.top = space
        }
    }
}
