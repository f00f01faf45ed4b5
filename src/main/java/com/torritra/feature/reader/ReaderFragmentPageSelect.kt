/*
 * Records the page in the view model, then smoothly scrolls the pager to it.
 */
package com.torritra.feature.reader

internal suspend fun ReaderFragment.selectPage(index: Int) {
    viewModel.setPage(index, false)
    binding.pager.setCurrentItem(index, true)
}
