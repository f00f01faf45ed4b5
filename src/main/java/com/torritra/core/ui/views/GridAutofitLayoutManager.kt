/*
 * Extends GridLayoutManager, passing 0 as span count; onLayoutChildren only calls the superclass,
 * so layout works exactly as in GridLayoutManager.
 */
package com.torritra.core.ui.views

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class GridAutofitLayoutManager protected constructor(context: Context) : GridLayoutManager(context, 0) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
    }
}
