/*
 * Pushes each non-empty page list from the view model into the reader's pager and progress bar.
 * observePages drops empty lists, and collectLatest hands each list to viewCreatedPage, which
 * repeats the empty check. The page change callback is detached while the adapter, progress bar
 * and bookmark jump are set, and is reattached afterwards. Only then is the complete button
 * enabled and SUCCESS reported.
 */
package com.torritra.feature.reader

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import com.torritra.core.data.domain.DataResource
import androidx.interpolator.view.animation.FastOutSlowInInterpolator as b_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

internal suspend fun CoroutineScope.observePages(fragment: ReaderFragment) {
    fragment.viewModel.pages
        .filter { it.isNotEmpty() }
        .collectLatest { pages -> viewCreatedPage(fragment, pages) }
}

/** Shows one page list as it comes (repeatCollectPages, observePages); an empty one is skipped. */
internal suspend fun viewCreatedPage(fragment: ReaderFragment, pages: List<LessonPage>) {
            if (pages.isEmpty()) return
            // Keep page change events from firing while the pages are swapped in
            fragment.binding.pager.unregisterOnPageChangeCallback(fragment.pageChangeListener)
            fragment.readerPagerAdapter.apply {
                // Only a new page count rebuilds the pages: a page follows its own content
                // (loadLessonPage), and rebinding pages on screen breaks ViewPager2.
                if (pages != data) {
                    // Taken before data is replaced, because a list of the same size is stored
                    // without any notify, so the views already bound stay as they are.
                    val countChanged = pages.size != data.size
                    data = pages
                    if (countChanged) notifyDataSetChanged()
                }
            }
            fragment.binding.progressBar.apply {
                setTotalPages(pages.size)
                // True when the view model enables paging or the stored pagingDealWithWords flag
                // is set; a missing flag counts as false.
                val dealWithWords =
                    fragment.viewModel.isPagingEnabled() || fragment.appPreferences.sharedPreferences.getBoolean(
                        "pagingDealWithWords",
                        false,
                    )
                isPagingEnabled = dealWithWords
                reset()
                // One page only: the flag is true when lesson state exists and is either completed
                // or has zero new words, so a null state gives false.
                if (pages.size - 1 == 0) {
                    setupOnePageLessonView(
                        fragment.viewModel.lessonState.value?.let {
                            it.isCompleted || it.newWordsCount == 0
                        } == true,
                    )
                } else {
                    setIsTouchingEnabled(true)
                }
            }

            // Jump to the page holding the bookmarked word, if any
            val bookmark = fragment.viewModel.bookmarkState.value
            // Tokens are searched across the pages in order, and the first token with the
            // bookmark's wordIndex decides the page.
            pages.flatMap { it.content.tokens }.find {
                bookmark?.wordIndex == it.wordIndex
            }?.let { token ->
                val index = token.pageIndex
                fragment.viewModel.setPage(index, false)
                // There is no smooth scroll here, and because the callback is still detached, no
                // page change event fires.
                fragment.binding.pager.setCurrentItem(index, false)
            }

            fragment.viewModel.checkCompletedPagesAndForcePage()

            val isFirstLoad = fragment.viewModel.isFirstLoad()
            fragment.binding.progressBar.animation?.cancel()
            fragment.binding.pager.animation?.cancel()
            fragment.binding.pager.visibility = View.VISIBLE
            // The first load skips the fade; later loads animate alpha from 0.7 to 1 over 200 ms
            // with the b_2 interpolator.
            if (!isFirstLoad) {
                fragment.binding.pager.alpha = 0f
                ObjectAnimator.ofPropertyValuesHolder(
                    fragment.binding.pager,
                    PropertyValuesHolder.ofFloat(
                        "alpha",
                        0.7f,
                        1f,
                    ),
                ).setDuration(200).apply {
                    interpolator = b_2()
                }.start()
            }
            fragment.binding.pager.registerOnPageChangeCallback(fragment.pageChangeListener)

            fragment.binding.completeLessonButton.isEnabled = true
            fragment.viewModel.updateStatus(DataResource.Status.SUCCESS)

            fragment.viewModel.showTooltipsIndicators()
}
