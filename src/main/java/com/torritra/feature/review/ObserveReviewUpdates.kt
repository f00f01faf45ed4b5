/*
 * Calls observeReviewUpdatesItem for each update and ignores its value, with newer updates
 * cancelling older handling.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.observeReviewUpdates() {
    viewModel().reviewUpdates.collectLatest {
        observeReviewUpdatesItem()
    }
}
