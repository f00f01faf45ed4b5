/*
 * Relays ViewPager2 paging callbacks to the reader: settling sets the view model's isPageScrolling
 * flag, idle resets the progress bar and clears that flag, scroll offsets move the progress bar,
 * and a selected page goes to selectPage.
 */
package com.torritra.feature.reader

import androidx.viewpager2.widget.ViewPager2

class PageChangeListener(private val fragment: ReaderFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        with(fragment) {
            when (state) {
                ViewPager2.SCROLL_STATE_SETTLING -> {
                    viewModel.isPageScrolling.value = true
                }

                ViewPager2.SCROLL_STATE_IDLE -> {
                    binding.progressBar.reset()
                    viewModel.isPageScrolling.value = false
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // For example, position 2 with offset 0.4 gives 2.4.
        val pagingOffset = position + positionOffset
        fragment.binding.progressBar.setProgress(pagingOffset)
    }

    override fun onPageSelected(position: Int) {
        fragment.viewModel.selectPage(position, true)
    }
}
