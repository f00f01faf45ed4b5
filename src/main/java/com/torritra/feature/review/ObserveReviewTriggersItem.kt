/*
 * Hands each review trigger to the view model's handleReviewTrigger.
 */
package com.torritra.feature.review

internal fun ReviewFragment.observeReviewTriggersItem() {
    viewModel().handleReviewTrigger()
}
