/*
 * Calls observeReviewTriggersItem for each trigger, and the emitted value itself is ignored.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.observeReviewTriggers() {
    viewModel().reviewTriggers.collectLatest {
        observeReviewTriggersItem()
    }
}
