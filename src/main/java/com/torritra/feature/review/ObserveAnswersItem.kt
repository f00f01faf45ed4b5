/*
 * Shows the answer and its result only when the current mode is a ReviewModeResult.
 */
package com.torritra.feature.review

internal fun ReviewFragment.observeAnswersItem(reviewAnswer: ReviewAnswer) {
    (viewModel().currentMode() as? ReviewModeResult)?.let {
        showResult(it, reviewAnswer.answer, reviewAnswer.result)
    }
}
