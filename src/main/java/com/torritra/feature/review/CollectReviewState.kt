/*
 * Passes every review state emission to a ReviewStateCollector bound to this fragment.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.collectReviewState() {
    viewModel.state.collectLatest(ReviewStateCollector(this))
}
