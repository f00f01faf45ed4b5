/*
 * Passes each value of the view model's results flow to a new ReviewResultListener, together with
 * the fragment's reporters, helpers and the fragment itself.
 */
package com.torritra.feature.review.activities

import com.torritra.feature.review.ReviewMode
import com.torritra.feature.review.data.ReviewActivityResult
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewActivityResultFragment.collectReviewResult(
    reviewMode: ReviewMode,
    activityResult: ReviewActivityResult,
    googleAnalyticsScreenOverride: String,
) = viewModel.results.collectLatest {
    // A fresh listener is built per result, and any processing still suspended is cancelled by
    // collectLatest when a newer result arrives.
    ReviewResultListener(reviewMode, activityResult, googleAnalyticsScreenOverride).processReviewResult(
        result = it,
        analyticsReporter = analyticsReporter,
        crashReporter = crashReporter,
        lessonEvaluator = lessonEvaluator,
        inAppNotifier = inAppNotifier,
        lessonUtils = lessonUtils,
        fragment = this,
        reviewCanExpireAlert = { reviewCanExpireAlert() },
    )
}
