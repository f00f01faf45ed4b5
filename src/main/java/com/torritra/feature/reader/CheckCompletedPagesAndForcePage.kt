/*
 * Reads the completed pages once and stores the first incomplete page in the view model. When
 * force-page is enabled, it sends the reader back to that page if they are past it.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.first

/**
 * Handles force page logic
 */
class CheckCompletedPagesAndForcePage(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke() {
        val currentPhrases = viewModel.phrases.value

        // first() takes only the current value. A null or empty result, or no phrases, leaves
        // every state value untouched.
        viewModel.completedPagesFlow.first()?.let { completedPages ->
            if (currentPhrases.isNotEmpty() && completedPages.isNotEmpty()) {
                val tokens = currentPhrases.map { it.tokens }
                val firstIncompletePage = viewModel.findFirstIncompletePage(completedPages, tokens)
                // Any earlier forced page is cleared before the newly found first incomplete page
                // is stored.
                viewModel.isForcingPage.value = false
                viewModel.forcedPage.value = -1
                viewModel.firstUncompletedPage.value = firstIncompletePage

                if (viewModel.readerSettings.forcePageEnabled.value) {
                    // Example: on page 5 with page 3 the first incomplete page, the reader
                    // animates back to 3. On page 2 they stay.
                    if (viewModel.currentPageIndex() > firstIncompletePage) {
                        // If tracking enabled, and current page is further completed than this page
                        // move back to earliest incomplete page
                        viewModel.goToPage(firstIncompletePage, animate = true)
                    }
                }
            }
        }
    }
}
