/*
 * Smoothly scrolls the pager to each page index the view model emits.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectPageIndexes(fragment: ReaderFragment) {
    fragment.viewModel.pageIndexes.collectLatest { pageIndex ->
        fragment.binding.pager.setCurrentItem(pageIndex, true)
    }
}
