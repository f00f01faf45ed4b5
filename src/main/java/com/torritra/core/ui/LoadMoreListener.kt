package com.torritra.core.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when a list is scrolled to its end. Pages count from 0, the first being
 * shown already, up to [maxPage]; none is asked for while [isLoading].
 */
class LoadMoreListener(
    private val layoutManager: LinearLayoutManager,
    private val onLoadMore: (Int) -> Unit,
) : RecyclerView.OnScrollListener() {
    var isLoading = false
    var maxPage = 0
    private var page = 0
    private var lastCount = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        // A shorter list was loaded again from its first page.
        if (count < lastCount) page = 0
        lastCount = count
        if (isLoading || page >= maxPage) return
        if (layoutManager.findLastVisibleItemPosition() >= count - 1) {
            isLoading = true
            page++
            onLoadMore(page)
        }
    }
}
