/*
 * Reacts to each newly selected reader page. It refreshes the progress bar's paging flag and page,
 * tells the view model, and moves the pager if it shows a different page. When the paging prompt
 * is active and the page is the one right after pagingPromptPage, it may show a prompt or mark the
 * page known.
 */
package com.torritra.feature.reader

import com.torritra.core.analytics.data.LqAnalyticsValues.WordsPagingType

class ReaderPageSelectedHandler(private val fragment: ReaderFragment) {
    suspend operator fun invoke(page: Int) {
        with(fragment) {
            // The progress bar gets paging enabled when the view model wants pages moved to known,
            // or when the pagingDealWithWords preference is set.
            binding.progressBar.apply {
                isPagingEnabled =
                    viewModel.shouldPageMoveToKnown() || appPreferences.sharedPreferences.getBoolean("pagingDealWithWords", false)
                refresh()
            }
            binding.progressBar.setCurrentPage(page)
            viewModel.onPageChanged()
            // The pager is set only when it is showing a different page. The move jumps there
            // without smooth scrolling.
            if (page != binding.pager.currentItem) {
                binding.pager.setCurrentItem(page, false)
            }
            // For example, pagingPromptPage 4 and page 5 pass this check. Page 4 or 6 fails it,
            // and a pagingPromptPage of -1 never passes.
            if (viewModel.isPagingPromptEnabled.value && viewModel.pagingPromptPage.value > -1 && viewModel.pagingPromptPage.value == (page - 1)) {
                // These checks run in order. The deal-with-words prompt shows when that preference
                // is set and pages are not moved to known. The move-to-known warning shows when
                // its own preference is set. Otherwise the page may be marked known directly.
                if (appPreferences.sharedPreferences.getBoolean("pagingDealWithWords", false) && !viewModel.shouldPageMoveToKnown()) {
                    viewModel.showPagingDealWithWords()
                } else if (appPreferences.sharedPreferences.getBoolean("pagingMoveToKnown", false) && viewModel.shouldPageMoveToKnown()) {
                    viewModel.showMoveToKnownWarning()
                } else {
                    // In the fall-through case, nothing happens unless the view model wants pages
                    // moved to known.
                    if (viewModel.shouldPageMoveToKnown()) {
                        viewModel.markPageKnown(
                            if (viewModel.isSentenceMode()) {
                                WordsPagingType.Sentence.value
                            } else {
                                WordsPagingType.Page.value
                            },
                            page
                        )
                    }
                }
            }
        }
    }
}
