package com.torritra.feature.notifications

import androidx.recyclerview.widget.RecyclerView

/** Reaching the end of a full list asks for the next page of twenty. */
class NotificationsScrollListener(private val fragment: NotificationsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = fragment.layoutManager
        val loaded = layoutManager.itemCount
        if (dy > 0 && loaded >= fragment.viewModel.page.value * 20 &&
            layoutManager.findLastVisibleItemPosition() >= loaded - 1
        ) {
            fragment.viewModel.refresh()
        }
    }
}
